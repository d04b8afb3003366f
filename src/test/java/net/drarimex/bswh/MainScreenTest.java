/*
 * Runs Robolectric tests of onboarding, the main screen's tabs and contact tiles, the history list
 * and the news and self-help pages, against the StubServer from TestHost. No sign-in happens
 * before each test: tests that need a session call TestHost.signIn, and start checks that the
 * returned intent targets the expected activity before building it. Language, location and token
 * live in the "BSWH" preferences, written through Utils.encrypt and read back through
 * Utils.decrypt. The labels, card and cards helpers walk the view tree to find the ContactCardView
 * tiles by their label text.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.bswh.activities.CallActivity;
import net.drarimex.bswh.activities.HistoryActivity;
import net.drarimex.bswh.activities.HistoryDetailActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.OnBoardingActivity;
import net.drarimex.bswh.activities.RequestCallActivity;
import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.fragments.ContactFragment;
import net.drarimex.bswh.fragments.InfoFragment;
import net.drarimex.bswh.fragments.SelfHelpFragment;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.fragments.WebViewFragment;
import net.drarimex.bswh.model.History;
import net.drarimex.bswh.model.HomeTab;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.ui.customviews.ContactCardView;
import net.drarimex.bswh.utils.Utils;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Onboarding, the main screen and its Contact, News and Self-Help tabs, the history list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String JANE = "jane.doe@service.example";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop();
        // Some tests fix the Joda clock, so it is set back to the system clock after each test.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void onboardingPagesNextBackSkipAndDots() {
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // The onboarding flag is already set once the screen has been set up, before any page is
        // left.
        assertTrue(prefs().getBoolean("onboarding", false));
        assertPage(onboarding, "Contactchannels", 1);
        onboarding.nextButton.performClick();
        assertPage(onboarding, "Ticketstatus", 2);
        // Back steps one page back, from page 2 to page 1.
        onboarding.backText.performClick();
        assertPage(onboarding, "Contactchannels", 1);
        // Tapping the third dot jumps straight to page 3.
        onboarding.page3Layout.performClick();
        assertPage(onboarding, "Notifications", 3);
        // Next on the last page starts the main screen and finishes onboarding.
        onboarding.nextButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());

        OnBoardingActivity skipped = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        skipped.skipText.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
        OnBoardingActivity left = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        // On the first page the back text is hidden, and a back press just finishes without
        // starting anything.
        assertEquals(View.INVISIBLE, left.backText.getVisibility());
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void mainScreenTabsTitlesLogAndBanner() throws Exception {
        // The language is stored encrypted before sign-in, so the menu titles and the banner come
        // out in German.
        prefs().edit().putString("lang", Utils.encrypt("DE")).commit();
        // The showToast extra is what makes the banner visible.
        MainActivity main = start(new Intent(TestHost.signIn(JANE, "Welcome1")).putExtra("showToast", true), MainActivity.class);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) titles.add(main.bottomNavigation.getMenu().getItem(i).getTitle().toString());
        assertEquals("[Kontakt, Neuigkeiten, Selbsthilfe, Einstellungen]", titles.toString());
        assertEquals(View.VISIBLE, main.toastLayout.getVisibility());
        assertEquals("Ihr Termin ist eingeplant", main.toastTitle.getText().toString());
        main.closeToastIcon.performClick();
        assertEquals(View.GONE, main.toastLayout.getVisibility());

        assertTrue(main.currentFragment instanceof ContactFragment);
        // Each tab's name is sent as param7 of an AddLogActions request.
        assertTrue(TestHost.idleUntil(() -> logged("Contact")));
        // Parallel arrays holding the tab id, the logged name and the expected fragment. They end
        // with Contact, so switching back to the first tab is checked too.
        int[] tabs = {R.id.navigation_info, R.id.navigation_selfhelp, R.id.navigation_settings, R.id.navigation_contact};
        String[] logged = {"Info", "Self-Help", "Settings", "Contact"};
        Class<?>[] shown = {InfoFragment.class, SelfHelpFragment.class, SettingsFragment.class, ContactFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            String name = logged[i];
            // The name doubles as the assert message, so a failure shows which tab was not logged.
            assertTrue(name, TestHost.idleUntil(() -> logged(name)));
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.home_content).getClass());
        }
    }

    @Test
    public void contactTilesShowAgainAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestHost.signIn(JANE, "Welcome1")).setup();
        assertTrue(TestHost.idleUntil(() -> labels(controller.get()).contains("Call an agent")));
        // Recreating destroys the activity and builds a new one; controller.get() then returns the
        // new instance, whose tiles must load again.
        controller.recreate();
        assertTrue(TestHost.idleUntil(() -> labels(controller.get()).contains("Call an agent")));
    }

    @Test
    public void contactTabPagedTilesNewestHistoryBellAndViewMore() throws Exception {
        // Sign-in runs before the bookings, so they can use its token, and before the screen
        // starts, so the history already holds them.
        Intent next = TestHost.signIn(JANE, "Welcome1");
        bookTalkAndUpcomingCallback();
        MainActivity main = start(next, MainActivity.class);
        ContactFragment contact = (ContactFragment) main.currentFragment;
        // Waits for three history rows and for the static hasCallback flag, which the bell check
        // below depends on.
        assertTrue(TestHost.idleUntil(() -> contact.historyList.getChildCount() == 3 && ContactFragment.hasCallback));

        // Seven of nine tiles show ("sys" and showOrder 0 are hidden), by showOrder, six a page, one page tab each.
        List<String> pages = new ArrayList<>();
        // tabGroups holds one list of tiles per page, and they are flattened to names for a single
        // compare.
        for (List<HomeTab> page : contact.pagerAdapter.tabGroups) {
            List<String> names = new ArrayList<>();
            for (HomeTab tab : page) names.add(tab.getName());
            pages.add(names.toString());
        }
        assertEquals("[[VOICE, CALLBACK, Chat, TECHBAR, EMAIL, TICKET], [KB-BSWH]]", pages.toString());
        assertEquals(2, contact.tabLayout.getTabCount());
        // Only the six first-page labels are found in the view tree.
        assertEquals("[Call an agent, Request a call, Chat with an agent, Schedule with Tech Bar, Send an email, Ticket status]", labels(main).toString());
        for (String label : labels(main)) {
            // Only the callback tile shows the bell, because an upcoming callback is booked.
            assertEquals(label, label.equals("Request a call") ? View.VISIBLE : View.GONE, card(main, label).bell.getVisibility());
        }

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) rows.add(((TextView) contact.historyList.getChildAt(i).findViewById(R.id.tv_hh_type)).getText().toString());
        // List order puts the upcoming callback above the talk.
        assertEquals("[Request a call, Talk with an agent, Request a call]", rows.toString());

        contact.viewMoreLayout.performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Opening the full history also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tileTapRoutesEachKind() throws Exception {
        Intent next = TestHost.signIn(JANE, "Welcome1");
        // The token is decrypted once here, because the tile URLs carry it in plain text.
        String token = Utils.decrypt(prefs().getString("token", ""));
        MainActivity main = start(next, MainActivity.class);
        assertTrue(TestHost.idleUntil(() -> labels(main).size() == 6));

        card(main, "Chat with an agent").performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), chat.getComponent().getClassName());
        // The link carries the email and the token as query parameters, and the toolbar title is
        // the tile's label.
        assertEquals("https://www.service.example/chat?email=" + JANE + "&token=" + token, chat.getStringExtra("link"));
        assertEquals("Chat with an agent", chat.getStringExtra("toolbar_title"));

        card(main, "Send an email").performClick();
        TestHost.idleUntil(() -> true);
        // The email tile does not start an activity; it places a WebViewFragment in home_content.
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_content);
        assertEquals("https://www.service.example/email?email=" + JANE + "&token=" + token, page.url);

        DateTimeUtils.setCurrentMillisFixed(1781604000000L); // Tuesday 2026-06-16 10:00 UTC: every voice service open
        // No voice subject for German at London: a message, no call screen.
        MainActivity voice = start(next, MainActivity.class);
        assertTrue(TestHost.idleUntil(() -> labels(voice).size() == 6));
        // The preferences change after the screen has loaded, so the tap reads the language and
        // location when it is made.
        prefs().edit().putString("lang", Utils.encrypt("DE")).putString("location", Utils.encrypt("London")).commit();
        card(voice, "Call an agent").performClick();
        assertNull(shadowOf(voice).getNextStartedActivity());
        assertEquals("This service is not available for your location or language", ShadowToast.getTextOfLatestToast());
        // English at Berlin has voice subjects, so both voice tiles proceed from here.
        prefs().edit().putString("lang", Utils.encrypt("EN")).putString("location", Utils.encrypt("Berlin")).commit();
        card(voice, "Request a call").performClick();
        Intent callback = shadowOf(voice).getNextStartedActivity();
        assertEquals(RequestCallActivity.class.getName(), callback.getComponent().getClassName());
        assertEquals("CALLBACK", callback.getStringExtra("serviceType"));
        card(voice, "Call an agent").performClick();
        // The call tile starts CallActivity and finishes the main screen.
        assertEquals(CallActivity.class.getName(), shadowOf(voice).getNextStartedActivity().getComponent().getClassName());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void historyListShowsRowsOpensDetailAndGoesBack() throws Exception {
        // Only the session matters here; the returned intent is not used.
        TestHost.signIn(JANE, "Welcome1");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The stub holds two rows for this user.
        assertTrue(TestHost.idleUntil(() -> history.historyListView.getChildCount() == 2));
        assertEquals("History", history.toolbarTitle.getText().toString());
        View row = history.historyListView.getChildAt(0);
        assertEquals("Callback", ((TextView) row.findViewById(R.id.history_message)).getText().toString());
        // Dates show as "Apr, 06, 2026" and times as "08:30", as the asserts below spell out.
        assertEquals("Apr, 06, 2026", ((TextView) row.findViewById(R.id.history_cal)).getText().toString());
        assertEquals("08:30", ((TextView) row.findViewById(R.id.history_time)).getText().toString());

        shadowOf(history.historyListView).performItemClick(0);
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped row as a serializable History.
        assertEquals("102", ((History) detail.getSerializableExtra("history")).getId());
        history.findViewById(R.id.toolbar_back).performClick();
        // The back button starts MainActivity instead of only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsTabLoadsInfoIncidentsAndMaintenancePages() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        main.findViewById(R.id.navigation_info).performClick();
        TestHost.idleUntil(() -> true);
        InfoFragment news = (InfoFragment) main.currentFragment;
        // The shared query tail for all three news pages: email, token, organization and location.
        String params = JANE + "&token=" + Utils.decrypt(prefs().getString("token", "")) + "&organization=BSWH&location=Berlin";
        assertEquals("https://helpportal.example/views/out/index.html?page=info&userMail=" + params, shadowOf(news.wb_info).getLastLoadedUrl());
        news.incidentsButton.performClick();
        // Each button reloads the same web view, wb_info, with another page.
        assertEquals("https://ticketing.example/ess?id=critical_incidents&table=incident&email=" + params, shadowOf(news.wb_info).getLastLoadedUrl());
        news.maintenanceButton.performClick();
        assertEquals("https://ticketing.example/ess?id=maintenance_breaks&table=cmn_schedule_span&email=" + params, shadowOf(news.wb_info).getLastLoadedUrl());
        assertEquals("Info", news.infoButton.getText().toString());
    }

    @Test
    public void selfHelpTabLoadsTheKnowledgeBaseTilePage() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        main.findViewById(R.id.navigation_selfhelp).performClick();
        TestHost.idleUntil(() -> true);
        SelfHelpFragment selfHelp = (SelfHelpFragment) main.currentFragment;
        assertEquals("https://www.service.example/kb?email=" + JANE + "&token=" + Utils.decrypt(prefs().getString("token", "")),
                shadowOf(selfHelp.webView).getLastLoadedUrl());
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the preferences file the app encrypts its values into.
        return RuntimeEnvironment.getApplication().getSharedPreferences("BSWH", 0);
    }

    private boolean logged(String tab) {
        // Only the latest AddLogActions request is kept, so a match means this tab was the last
        // one logged.
        return server.lastRequest("AddLogActions") != null && tab.equals(server.lastRequest("AddLogActions").get("param7"));
    }

    private static void assertPage(OnBoardingActivity onboarding, String title, int page) {
        assertEquals(title, onboarding.titleText.getText().toString());
        View[] dots = {onboarding.page1Layout, onboarding.page2Layout, onboarding.page3Layout};
        for (int i = 0; i < 3; i++) {
            // The current page's dot has the button border, and the other dots have the gray
            // border.
            int dot = i + 1 == page ? R.drawable.border_layout_login_button : R.drawable.border_layout_onboarding_gray;
            // The backgrounds are compared by constant state, because each drawable lookup returns
            // a new object.
            assertEquals("dot " + (i + 1), Utils.getDrawable(dot).getConstantState(), dots[i].getBackground().getConstantState());
        }
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails early if the intent targets another screen than the one the test is about to
        // build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A talk now and a callback at 10:00 UTC on the next weekday, booked with the contact centre as the call screens do. */
    private static void bookTalkAndUpcomingCallback() throws Exception {
        // now is sent as the request time for both bookings.
        String token = Utils.decrypt(prefs().getString("token", "")), now = Utils.getCurrentTimestamp();
        new RestClient("https://cc.service.example/api/nice/talkAgent").getApiService().talkAgentNice(JANE, token, "BSWH", "+4915112345678",
                "EN", "Berlin", "ANDROID", "15", "1", "RG_SERVICEDESK", "Service desk", "TL1", now).execute();
        // The same next-weekday slot as the booking in the contact-centre test: the quarter-hour
        // count of 10:00 UTC.
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(1);
        while (day.getDayOfWeek().getValue() > 5) day = day.plusDays(1);
        new RestClient("https://cc.service.example/api/nice/requestACall").getApiService().requestACallNice(JANE, token, "+4915112345678", "BSWH",
                null, "Callback", "ANDROID", "15", "1", "RG_CALLBACK", "EN", "Berlin", now, "TL20",
                "" + day.atTime(10, 0).toEpochSecond(ZoneOffset.UTC) / 900).execute();
    }

    private static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (ContactCardView card : cards(activity.getWindow().getDecorView(), new ArrayList<>())) {
            // In ContactCardView, child 0 is the content column; within it, index 0 is the icon
            // and index 1 is the label.
            labels.add(((TextView) ((ViewGroup) card.getChildAt(0)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    private static ContactCardView card(Activity activity, String label) {
        // cards and labels walk the tree in the same order, so a label's index is its card's
        // index. A label that is missing gives -1, and get then throws.
        return cards(activity.getWindow().getDecorView(), new ArrayList<>()).get(labels(activity).indexOf(label));
    }

    private static List<ContactCardView> cards(View view, List<ContactCardView> found) {
        // The walk is depth-first and does not descend into a card once it is found.
        if (view instanceof ContactCardView) found.add((ContactCardView) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), found);
        return found;
    }
}
