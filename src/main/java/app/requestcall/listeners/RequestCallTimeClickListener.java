package app.requestcall.listeners;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für den Request Call
 */
public final class RequestCallTimeClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final RequestCallActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public RequestCallTimeClickListener(RequestCallActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll die aktuellen Zeitpunkte setzen & den Timepicker öffnen (Callback @see TimeSlotSetListener).
     */
    @Override
    public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, activity.hourTo);
        calendar.set(Calendar.MINUTE, activity.minuteTo);

        activity.clearPhoneInput();

        Date time = calendar.getTime();
        String title = Utils.getLocalizedString("Selecttime", activity.preferences);
        TimeSlotSetListener listener = new TimeSlotSetListener(activity, calendar);

        // open the time picker
        c.d.a.a.f.i_2 picker = new c.d.a.a.f.i_2(activity.context4, true, null);
        picker.x = title;
        picker.y = null;
        picker.z = null;
        picker.A = null;
        picker.u = listener;
        picker.e = true;
        picker.g = 30;
        picker.i = null;
        picker.h = null;
        picker.j = time;
        picker.m = true;
        picker.o = false;
        picker.p = false;
        picker.n = false;
        picker.l = true;
        picker.k = false;
        picker.r = null;
        picker.s = null;
        picker.f = false;
        picker.t.a = null;
        c.d.a.a.f.e_2 pickerDialog = picker.v;
        pickerDialog.g = false;
        pickerDialog.e.postDelayed(new c.d.a.a.f.b_2(pickerDialog), 100L);
    }
}
