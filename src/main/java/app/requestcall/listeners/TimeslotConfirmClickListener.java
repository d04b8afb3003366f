package app.requestcall.listeners;

import android.view.View;

import common.ui.ToastHelper;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.SelectTimeslotActivity;
import net.drarimex.bswh.model.ServiceDefinition;

/**
 * Listener explizit für die SelectTimeslotActivity.
 */
public final class TimeslotConfirmClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final SelectTimeslotActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public TimeslotConfirmClickListener(SelectTimeslotActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss für den gewählten Zeitslot einen Rückruf anfragen bzw. den bestehenden Rückruf
     * (History) verschieben.
     */
    @Override
    public void onClick(View v) {
        if (activity.selectedSlot == -1) {
            return;
        }

        activity.loadingDialog.show();

        int selectedSlot = activity.selectedSlot;


        activity.serviceDefinition = (ServiceDefinition) activity.getIntent().getSerializableExtra("selectedService");

        String date = activity.dates.get(selectedSlot);

        try {
            if (activity.isNice && activity.history == null) {
                activity.requestCallback(date, selectedSlot);
            } else if (activity.isNice) {
                activity.rescheduleCallback(date);
            } else {
                activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            activity.loadingDialog.dismiss();
            ToastHelper.showResource(activity.appContext, R.string.error);
        }
    }

}
