/*
 * Keeps the chosen day, time window and number target in public fields that the listener classes
 * read and write directly; for example, the time listeners keep hourFrom:minuteFrom before
 * hourTo:minuteTo. onCreate loads the preferences, starts from today with a 09:00 to 17:00 window,
 * fills the labels and wires a listener to each control. requestSlots turns that state into one
 * slots request and passes the reply on in three lists that share one index. onActivityResult and
 * onBackPressed both leave through MainActivity.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import common.ui.ToastHelper;

import app.requestcall.listeners.ActivityTouchListener;
import app.requestcall.listeners.CountryChangeDelayListener;
import app.requestcall.listeners.DatePickerClickListener;
import app.requestcall.listeners.RequestCallBackListener;
import app.requestcall.listeners.TimeFromClickListener;
import app.requestcall.listeners.TimeToClickListener;
import app.requestcall.listeners.OtherNumberRadioCheckedListener;
import app.requestcall.listeners.MobileRadioCheckedListener;
import app.requestcall.listeners.WeekDateClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.model.CallbackSlotsNice;
import net.drarimex.bswh.model.ServiceDefinition;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.ui.weekcalendar.WeekCalendar;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.TimeHelper;
import net.drarimex.bswh.utils.Utils;

/**
 * Request a callback, or move one ("history" extra): a day, a time window and a phone number. The
 * request button asks the CALLBACK service for the free slots in that window and hands them to
 * SelectTimeslotActivity, which books one and answers result code 100 with "done".
 */
public class RequestCallActivity extends CheckTokenActivity {
    /**
     * The "BSWH" preferences file, read for localized strings and for the encrypted phone number,
     * token and email.
     */
    public SharedPreferences preferences;
    public Calendar calendar;
    /**
     * Formats only the date label, in the device locale; the request uses its own UTC format.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd. yyyy", Locale.getDefault());
    public TextView dateView;
    /**
     * The month is zero-based, as Calendar.MONTH gives it, and year, month and day go unchanged
     * into Calendar.set in requestSlots.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Hours are 0 to 23, as Calendar.HOUR_OF_DAY reads them; with the minutes starting at 0, the
     * window opens as 09:00 to 17:00.
     */
    public int hourFrom = 9;
    public int minuteFrom;
    public int hourTo = 17;
    public int minuteTo;
    public TextView timeFromView;
    public TextView timeToView;
    public RadioButton mobileRadio;
    public RadioButton otherNumberRadio;
    public EditText otherNumberEdit;
    public CountryCodePicker countryCodePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_call);
        // Must be set before any getLocalizedString or decrypt call below reads from it.
        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        // Used only here, to seed today's date and the first date label.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dateView = findViewById(R.id.tv_request_date);
        timeFromView = findViewById(R.id.tv_time_from);
        timeToView = findViewById(R.id.tv_time_to);
        mobileRadio = findViewById(R.id.rb_mobile);
        otherNumberRadio = findViewById(R.id.rb_other_number);
        otherNumberEdit = findViewById(R.id.et_other_number);
        countryCodePicker = findViewById(R.id.ccp);
        Button requestButton = findViewById(R.id.btn_request_call);

        ((TextView) findViewById(R.id.toolbar_title)).setText(Utils.getLocalizedString("Requestacall", preferences));
        dateView.setText(dateFormat.format(calendar.getTime()));
        timeFromView.setText(TimeHelper.formatTime(hourFrom, minuteFrom));
        timeToView.setText(TimeHelper.formatTime(hourTo, minuteTo));
        // requestSlots sends this label text as the number when the mobile radio is checked, so it
        // must hold only the decrypted number.
        mobileRadio.setText(Utils.decrypt(preferences.getString("phoneNumber", "")));
        otherNumberRadio.setText(Utils.getLocalizedString("Othernumber", preferences));
        requestButton.setText(Utils.getLocalizedString("Requestacall", preferences));

        findViewById(R.id.toolbar_back).setOnClickListener(new RequestCallBackListener(this));
        dateView.setOnClickListener(new DatePickerClickListener(this));
        ((WeekCalendar) findViewById(R.id.week_calendar)).setOnDateClickListener(new WeekDateClickListener(this));
        timeFromView.setOnClickListener(new TimeFromClickListener(this));
        timeToView.setOnClickListener(new TimeToClickListener(this));
        // Each of the two radio listeners sets both radios, so one stays the opposite of the
        // other, and both leave the number field and country picker enabled.
        otherNumberRadio.setOnCheckedChangeListener(new OtherNumberRadioCheckedListener(this));
        mobileRadio.setOnCheckedChangeListener(new MobileRadioCheckedListener(this));
        countryCodePicker.setOnCountryChangeListener(new CountryChangeDelayListener(this));
        findViewById(R.id.request_call_root).setOnTouchListener(new ActivityTouchListener(this));
        requestButton.setOnClickListener(view -> requestSlots());
    }

    /**
     * Takes the focus and the keyboard off the other number.
     */
    public void clearPhoneInput() {
        // The time click listeners call this before opening their picker, so the keyboard does not
        // stay over it.
        otherNumberEdit.clearFocus();
        Utils.hideKeyboard(context, otherNumberEdit);
    }

    /**
     * Asks the CALLBACK service for the free slots of the chosen day and window (sent in UTC, as
     * the slots come back) and opens SelectTimeslotActivity on them.
     */
    public void requestSlots() {
        // For another number, the country code with plus comes first; "+49" and "1512345" give
        // "+491512345".
        final String phoneNumber = mobileRadio.isChecked() ? mobileRadio.getText().toString()
                : countryCodePicker.getSelectedCountryCodeWithPlus() + otherNumberEdit.getText();
        // Fewer than 6 characters is refused with a message and nothing is sent, as in Settings.
        if (phoneNumber.length() < 6) {
            ToastHelper.showText(context, Utils.getLocalizedString("EnterValidNumber", preferences));
            return;
        }
        // Only the first CALLBACK service is asked; an empty list stops here before the loading
        // dialog is shown.
        List<ServiceDefinition> services = App.instance.servicesTable.getSubjects("CALLBACK");
        if (services.isEmpty()) {
            ToastHelper.showText(context, Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", preferences));
            return;
        }
        final ServiceDefinition service = services.get(0);
        // Used both for the window sent and, when reading the reply, to parse the slot dates.
        final String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat utcFormat = new SimpleDateFormat(pattern, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds are set to 0, and milliseconds do not matter because the pattern has none. The
        // local time is turned into UTC; at UTC+2, 09:00 is sent as "…T07:00:00".
        Calendar window = Calendar.getInstance();
        window.set(year, month, day, hourFrom, minuteFrom, 0);
        // The start must be formatted before the same Calendar is set to the end time.
        String from = utcFormat.format(window.getTime());
        window.set(year, month, day, hourTo, minuteTo, 0);
        String to = utcFormat.format(window.getTime());
        String token = Utils.decrypt(preferences.getString("token", ""));
        String email = Utils.decrypt(preferences.getString("email", ""));
        // Both callbacks dismiss it, so it cannot stay up after a reply or failure.
        loadingDialog.show();
        // The service's root and path together form the base address of the call.
        new RestClient(service.getRoot() + service.getPath()).getApiService().getSlotsNice("getSlots", token, email, from, to)
                .enqueue(new Callback<List<CallbackSlotsNice>>() {
            @Override
            public void onResponse(Call<List<CallbackSlotsNice>> call, Response<List<CallbackSlotsNice>> response) {
                loadingDialog.dismiss();
                List<CallbackSlotsNice> freeSlots = response.body();
                // A full window answers 410, which has no body.
                if (freeSlots == null || freeSlots.isEmpty()) {
                    ToastHelper.showText(context, Utils.getLocalizedString("Sorrytherearecurrentlynoavailabletimeslots", preferences));
                    return;
                }
                // slots, dates and array are filled in the same pass, so position i in each
                // describes the same slot.
                ArrayList<Integer> slots = new ArrayList<>();
                ArrayList<String> dates = new ArrayList<>();
                // Indexing by slots.size() before the add gives 0, 1, 2, …, one entry per slot.
                String[] array = new String[freeSlots.size()];
                for (CallbackSlotsNice slot : freeSlots) {
                    // "day*start - end" in local time, as SelectTimeslotActivity and its adapter split it
                    array[slots.size()] = Utils.convertDateToLocal(slot.getStartDate(), pattern, "EEE dd MMM*H:mm")
                            + " - " + Utils.convertDateToLocal(slot.getEndDate(), pattern, "H:mm");
                    slots.add(slot.getSlotId());
                    dates.add(slot.getStartDate());
                }
                Intent intent = new Intent(RequestCallActivity.this, SelectTimeslotActivity.class);
                intent.putIntegerArrayListExtra("slots", slots);
                intent.putExtra("array", array);
                intent.putStringArrayListExtra("dates", dates);
                intent.putExtra("phoneNumber", phoneNumber);
                // Passed on unchanged; it is null when this screen was not opened to move a
                // callback.
                intent.putExtra("history", getIntent().getSerializableExtra("history"));
                intent.putExtra("isNice", true);
                intent.putExtra("serviceType", getIntent().getStringExtra("serviceType"));
                intent.putExtra("selectedService", service);
                // onActivityResult does not check this request code, only the result code and the
                // "done" extra.
                startActivityForResult(intent, 1);
            }

            @Override
            public void onFailure(Call<List<CallbackSlotsNice>> call, Throwable t) {
                loadingDialog.dismiss();
                // The message depends on whether the device counts as connected.
                ToastHelper.showResource(context, NetworkState.instance.connected ? R.string.error : R.string.error_poor_connectivity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or no data, leaves the user here to choose again.
        if (resultCode == 100 && data != null && data.getBooleanExtra("done", false)) {
            startActivity(new Intent(this, MainActivity.class).putExtra("showToast", true));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity, as on CallActivity and ChatActivity.
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps this screen from sitting under MainActivity in the back stack.
        finish();
    }
}
