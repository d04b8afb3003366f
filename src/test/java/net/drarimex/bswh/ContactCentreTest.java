/*
 * Runs Robolectric tests of the contact-centre screens against the StubServer that TestHost
 * starts. Before each test, signIn sets both default zones to UTC and signs the test user in
 * through the password screen. Each test then builds activities from intents, clicks their views
 * and waits with TestHost.idleUntil. It checks the outcome through server.lastRequest,
 * server.history rows, toasts and started intents. The helpers chain the callback flow: pick a day
 * and times, type a number, list the slots, then choose a row on the time slot screen. stop stops
 * the host and puts the clock and both zones back.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;
import java.util.TimeZone;

import net.drarimex.bswh.activities.CallActivity;
import net.drarimex.bswh.activities.HistoryDetailActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.activities.SelectTimeslotActivity;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.rest.RestClient;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The contact centre's calls: call an agent, request, reschedule and cancel a callback, the history detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactCentreTest {
    /**
     * The signed-in account. The stub's history rows and the form fields checked below are keyed
     * by it.
     */
    private static final String JANE = "jane.doe@service.example";
    /**
     * The exact toast text expected both when no slot is free and when a booking comes back with
     * 410.
     */
    private static final String NO_SLOT = "Sorry, there are currently no available time slots";
    private final TimeZone zone = TimeZone.getDefault();
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();
    private StubServer server;

    /** Device clock in UTC (the windows and slots are then plain), Jane signed in through the password screen. */
    @Before
    public void signIn() throws Exception {
        // Both the java.util and the Joda default zones are set, because the week strip's DateTime
        // tags and the java.time helpers below use them. The expected "10:00" strings hold only in
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DateTimeZone.setDefault(DateTimeZone.UTC);
        server = TestHost.start();
        // The email comes in as an intent extra, so only the password has to be typed.
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, new Intent().putExtra("email", JANE)).setup().get();
        password.passwordField.setText("Welcome1");
        password.findViewById(R.id.buttonOk).performClick();
        // The screen finishing is taken as the sign that the sign-in round trip completed.
        assertTrue(TestHost.idleUntil(password::isFinishing));
        // Consumes the two intents that sign-in started, one plain and one for a result, so later
        // queries in the test see only the test's own starts.
        shadowOf(password).getNextStartedActivity();
        shadowOf(password).getNextStartedActivityForResult();
    }

    @After
    public void stop() {
        TestHost.stop();
        // Some tests fix the Joda clock, so it is set back to the system clock here, before the
        // next test runs.
        DateTimeUtils.setCurrentMillisSystem();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void callAgentReportsCallAndDialsRoutingNumber() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(1781604000000L); // Tuesday 2026-06-16 10:00 UTC: Hardware open
        // Built without extras. The fixed clock above decides whether the Hardware service counts
        // as open.
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        // The first click comes before any subject is chosen, so it must give a toast and start
        // nothing.
        call.okButton.performClick();
        assertEquals("Please select a subject", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(call).getNextStartedActivity());
        // The subject is chosen by name through subjectNames, so the test does not depend on the
        // spinner's order.
        call.subjectSpinner.setSelection(call.subjectNames.indexOf("Hardware"));
        call.okButton.performClick();
        // The loading dialog closes only after the talkAgent answer has been handled.
        assertTrue(TestHost.idleUntil(() -> !call.loadingDialog.isShowing()));
        Map<String, String> form = server.lastRequest("talkAgent");
        // Joins four form fields into one string, so a single assert checks code, topic, skill and
        // email together.
        assertEquals("TL2 Hardware RG_HARDWARE " + JANE, form.get("code") + " " + form.get("topic") + " " + form.get("skill") + " " + form.get("email"));
        // The call just made must appear as the first history row, with the "talk" kind.
        assertEquals("talk", server.history(JANE).get(0).get("actionType").getAsString());
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; the dialed number depends
        // on the chosen subject.
        assertEquals("tel:+493012345602", dial.getDataString());
    }

    @Test
    public void requestCallbackBooksChosenSlotAndShowsBanner() throws Exception {
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK")).setup().get();
        // Only a weekday is used here, because the weekend case yields no slots.
        String day = pickDay(request, true);
        // A window from 10:00 to 11:00. With quarter-hour slots this gives 10:00, 10:15, 10:30 and
        // 10:45, which is the count of four asserted below.
        pickTime(request.timeFromView, 10, 0);
        pickTime(request.timeToView, 11, 0);
        typeOtherNumber(request);
        Intent slots = listSlots(request);
        // The window goes out as the day joined with the times, with no zone suffix. It matches
        // only because the zones are UTC.
        assertEquals(day + "T10:00:00 " + day + "T11:00:00", server.lastRequest("getSlots").get("date") + " " + server.lastRequest("getSlots").get("endDate"));
        // Robolectric does not launch started activities, so the slot screen is built by hand from
        // the intent it would have received.
        SelectTimeslotActivity select = Robolectric.buildActivity(SelectTimeslotActivity.class, slots).setup().get();
        assertEquals(4, select.dateList.getAdapter().getCount());
        // single selection: a second row takes the check over, tapping the checked row clears it, confirm then sends nothing
        choose(select, 1, 1);
        // Tapping row 0 moves the check away from row 1, so selectedSlot becomes 0.
        choose(select, 0, 0);
        assertEquals(View.GONE, select.dateList.getChildAt(1).findViewById(R.id.iv_checked).getVisibility());
        // Tapping the row that is already checked clears the choice, and selectedSlot becomes -1.
        choose(select, 0, -1);
        select.requestButton.performClick();
        // With no slot chosen, confirming sends no booking request.
        assertNull(server.lastRequest("requestACall"));
        choose(select, 0, 0);
        select.requestButton.performClick();
        assertTrue(TestHost.idleUntil(select::isFinishing));
        JsonObject row = server.history(JANE).get(0);
        // The target is the picker's country code followed by the typed number. The booking time
        // is the first slot, 10:00:00, on the chosen day.
        assertEquals("callback " + request.countryCodePicker.getSelectedCountryCodeWithPlus() + "15112345679 " + day + " 10:00:00",
                row.get("actionType").getAsString() + " " + row.get("target").getAsString() + " " + row.get("requestDateTime").getAsString());
        // Hands the slot screen's result code and intent back to the request screen, which then
        // starts MainActivity with the banner.
        shadowOf(request).receiveResult(slots, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        Intent next = shadowOf(request).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.toastLayout.getVisibility());
        assertEquals("Your appointment has been scheduled", main.toastTitle.getText().toString());
    }

    @Test
    public void callAgentUnreachableClosesDialogWithMessage() throws Exception {
        // Same fixed instant as the first test, so the subject is open and only the server's
        // absence makes the call fail.
        DateTimeUtils.setCurrentMillisFixed(1781604000000L);
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        call.subjectSpinner.setSelection(call.subjectNames.indexOf("Hardware"));
        // The server stops after the screen has loaded but before the click, so the talkAgent
        // request fails.
        TestHost.stop();
        call.okButton.performClick();
        assertTrue(TestHost.idleUntil(() -> !call.loadingDialog.isShowing()));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endBeforeStartInFirstHourMovesStartToMidnight() {
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK")).setup().get();
        // The end, 00:15, lies before the start, 00:30. The start is moved back to 00:00, so
        // hourFrom becomes 0 and the field shows "00:00".
        pickTime(request.timeFromView, 0, 30);
        pickTime(request.timeToView, 0, 15);
        assertEquals(0, request.hourFrom);
        assertEquals("00:00", request.timeFromView.getText().toString());
    }

    @Test
    public void bookingAnswersWithoutPayloadOrKindCloseTheDialog() throws Exception {
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK")).setup().get();
        typeOtherNumber(request);
        pickDay(request, true);
        Intent slots = listSlots(request);
        SelectTimeslotActivity select = Robolectric.buildActivity(SelectTimeslotActivity.class, slots).setup().get();
        choose(select, 0, 0);
        // The next booking gets HTTP 200 with an empty JSON object: a success status with nothing
        // in it. The screen must show the error toast and stay open.
        server.answerNext("requestACall", 200, "{}");
        select.requestButton.performClick();
        assertTrue(TestHost.idleUntil(() -> !select.loadingDialog.isShowing()));
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // A copy of the same slots intent with isNice set to false. After the same click, no
        // loading dialog shows.
        SelectTimeslotActivity other = Robolectric.buildActivity(SelectTimeslotActivity.class, new Intent(slots).putExtra("isNice", false)).setup().get();
        choose(other, 0, 0);
        other.requestButton.performClick();
        assertFalse(other.loadingDialog.isShowing());
    }

    @Test
    public void requestCallbackWithoutNumberSendsNothing() {
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK")).setup().get();
        // With no phone stored, the mobile choice has no number, so the click must stop at
        // validation.
        assertTrue(request.mobileRadio.isChecked()); // password sign-in stores no phone
        request.findViewById(R.id.btn_request_call).performClick();
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("getSlots"));
    }

    @Test
    public void noFreeSlotShowsMessage() throws Exception {
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, new Intent().putExtra("serviceType", "CALLBACK")).setup().get();
        typeOtherNumber(request);
        // A weekend day, for which the stub offers no slots.
        pickDay(request, false);
        request.findViewById(R.id.btn_request_call).performClick();
        assertTrue(TestHost.idleUntil(() -> !request.loadingDialog.isShowing()));
        assertEquals(NO_SLOT, ShadowToast.getTextOfLatestToast());
        // No slot screen is started when the list is empty.
        assertNull(shadowOf(request).getNextStartedActivityForResult());
        // a slot booked by someone else while the list was open: the booking answers 410
        pickDay(request, true);
        Intent slots = listSlots(request);
        // Both screens are built from one intent, so both offer the same first slot. The first
        // books it, and the second then tries the same slot.
        SelectTimeslotActivity first = Robolectric.buildActivity(SelectTimeslotActivity.class, slots).setup().get();
        SelectTimeslotActivity second = Robolectric.buildActivity(SelectTimeslotActivity.class, slots).setup().get();
        choose(first, 0, 0);
        first.requestButton.performClick();
        assertTrue(TestHost.idleUntil(first::isFinishing));
        choose(second, 0, 0);
        second.requestButton.performClick();
        assertTrue(TestHost.idleUntil(() -> !second.loadingDialog.isShowing()));
        // The 410 answer gives the same no-slot toast, and the screen stays open so another slot
        // can be chosen.
        assertEquals(NO_SLOT, ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void rescheduleCallbackFromHistoryDetail() throws Exception {
        // The booking is made directly through the REST client, so the history detail has an
        // upcoming callback to reschedule.
        History booked = book("TL20");
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, new Intent().putExtra("history", booked)).setup().get();
        detail.rescheduleButton.performClick();
        // The reschedule button starts the request screen for a result; that intent, which carries
        // the booked row, is reused to build it.
        RequestCallActivity request = Robolectric.buildActivity(RequestCallActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        typeOtherNumber(request);
        String day = pickDay(request, true);
        SelectTimeslotActivity select = Robolectric.buildActivity(SelectTimeslotActivity.class, listSlots(request)).setup().get();
        choose(select, 0, 0);
        select.requestButton.performClick();
        assertTrue(TestHost.idleUntil(select::isFinishing));
        // Rescheduling sends the existing history id instead of creating a new booking.
        assertEquals(booked.getId(), server.lastRequest("rescheduleCallback").get("historyId"));
        JsonObject row = server.history(JANE).get(0);
        // The row keeps its id, and its time moves to the chosen slot, 09:00, on the picked day.
        assertEquals(booked.getId() + " " + day + " 09:00:00", row.get("id").getAsString() + " " + row.get("requestDateTime").getAsString());
    }

    @Test
    public void cancelUpcomingAppointmentFromHistoryDetail() throws Exception {
        History booked = book("TL30");
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, new Intent().putExtra("history", booked)).setup().get();
        detail.cancelButton.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to cancel the appointment?", shadowOf(confirm).getMessage().toString());
        // In this dialog, the negative button is the one that goes ahead with the cancellation.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestHost.idleUntil(detail::isFinishing));
        assertEquals("CANCELLED", server.history(JANE).get(0).get("status").getAsString());
        assertEquals("Your appointment is now cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyDetailShowsRow() {
        // Uses the first stored row without booking anything, so the expected texts come from the
        // stub's own data.
        HistoryDetailActivity detail = detail(server.history(JANE).get(0));
        // The seven texts are joined with "|" so one assert compares them all.
        assertEquals("Request a call|Callback|Berlin|Apr 06. 2026 |08:30 - 08:45|+4915112345678|Cancelled on",
                String.join("|", detail.toolbarTitle.getText(), detail.subjectText.getText(), detail.locationText.getText(),
                        detail.dateText.getText(), detail.timeText.getText(), detail.phoneText.getText(), detail.requestedOnText.getText()));
        assertEquals(View.GONE, detail.buttonsLayout.getVisibility());
    }

    @Test
    public void historyDetailButtonsOnlyForUpcomingOpenRequests() {
        // Two days ahead at 10:00, in the "yyyy-MM-dd HH:mm:ss" form used by the history rows.
        String future = LocalDate.now(ZoneOffset.UTC).plusDays(2) + " 10:00:00";
        // A deep copy, so the edits below never change the server's row.
        JsonObject row = server.history(JANE).get(0).deepCopy();
        row.addProperty("status", "SUCCESS");
        assertEquals(View.GONE, detail(row).buttonsLayout.getVisibility()); // past
        row.addProperty("requestDateTime", future);
        assertEquals(View.VISIBLE, detail(row).buttonsLayout.getVisibility());
        // A status of "0" hides the buttons even for a future time.
        row.addProperty("status", "0");
        assertEquals(View.GONE, detail(row).buttonsLayout.getVisibility());
        row.addProperty("status", "CANCELLED");
        assertEquals(View.GONE, detail(row).buttonsLayout.getVisibility());
        row.addProperty("status", "SUCCESS");
        // A future row with a success status still hides the buttons when it is a talk rather than
        // a callback.
        row.addProperty("actionType", "talk");
        assertEquals(View.GONE, detail(row).buttonsLayout.getVisibility());
    }

    private static HistoryDetailActivity detail(JsonObject row) {
        // Gson turns the JSON row into the History object that the detail screen reads from its
        // "history" extra.
        Intent intent = new Intent().putExtra("history", new Gson().fromJson(row, History.class));
        return Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
    }

    /** Taps the first day after today in the week strip that is a weekday (or a weekend day); returns it as yyyy-MM-dd. */
    private static String pickDay(RequestCallActivity request, boolean weekday) {
        ViewGroup strip = request.findViewById(R.id.week_calendar);
        // The loop has no bound and starts at 1, skipping today. Any six days in a row contain at
        // least one weekday and one weekend day, so a match is found by index 6.
        for (int i = 1; ; i++) {
            DateTime day = (DateTime) strip.getChildAt(i).getTag();
            // Joda counts Monday as 1 and Sunday as 7, so a value of 5 or less means Monday to
            // Friday. This is compared with the requested kind.
            if (day.getDayOfWeek() <= 5 == weekday) {
                strip.getChildAt(i).performClick();
                return day.toString("yyyy-MM-dd");
            }
        }
    }

    private static void typeOtherNumber(RequestCallActivity request) {
        // The number is typed after the radio is chosen, so the request uses the typed number and
        // not a stored one.
        request.otherNumberRadio.performClick();
        request.otherNumberEdit.setText("15112345679");
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // Assumes that the click's dialog is the latest one and that it is a TimePickerDialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Asks for the free slots and returns the time slot screen's intent. */
    private static Intent listSlots(RequestCallActivity request) throws Exception {
        request.findViewById(R.id.btn_request_call).performClick();
        // Waits until a start for a result has been recorded, then consumes it and returns its
        // intent.
        assertTrue(TestHost.idleUntil(() -> shadowOf(request).peekNextStartedActivityForResult() != null));
        return shadowOf(request).getNextStartedActivityForResult().intent;
    }

    private static void choose(SelectTimeslotActivity select, int row, int selected) throws Exception {
        // No assert here: this only waits for the list to lay out its rows before one is tapped.
        TestHost.idleUntil(() -> select.dateList.getChildCount() > row);
        select.dateList.getChildAt(row).performClick();
        // selected is the expected selectedSlot afterwards, where -1 means nothing is chosen.
        assertTrue(TestHost.idleUntil(() -> select.selectedSlot == selected));
    }

    /** A booking made earlier: the slot at 10:00 UTC on the next weekday, through the contact centre's call. */
    private History book(String code) throws Exception {
        // Starts at tomorrow and moves past Saturday and Sunday to the next weekday.
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        // The slot id is the quarter-hour count since the epoch: epoch seconds divided by 900. For
        // example, 3600 seconds gives slot 4. 10:00 falls on a quarter hour, so the division is
        // exact.
        String slot = "" + day.atTime(10, 0).toEpochSecond(ZoneOffset.UTC) / 900;
        // The token is the one the app sent in its last GetLanguages request, and it is reused to
        // book directly through the app's REST client.
        assertTrue(new RestClient("https://cc.service.example/api/nice/requestACall").getApiService().requestACallNice(JANE,
                server.lastRequest("GetLanguages").get("token"), "+4915112345678", "BSWH", null, "Callback", null, null, null, null,
                "EN", "Berlin", null, code, slot).execute().isSuccessful());
        // The new booking is read back as the first history row.
        return new Gson().fromJson(server.history(JANE).get(0), History.class);
    }
}
