/*
 * Tests the first-run location and language screen and the Settings tab of MainActivity against a
 * StubServer. Each test signs in through TestHost.signIn, starts the returned screen with start(),
 * which asserts its class, and drives the views directly. Server answers are shaped per request
 * with answerNext. Results are checked in three places: the request the server last received, the
 * encrypted values in the shared preferences, and what the views or toasts show. Since answers are
 * handled on later looper turns, most checks wait through TestHost.idleUntil and assert that the
 * wait succeeded.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.Map;

import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.OnBoardingActivity;
import net.drarimex.bswh.activities.SelectLangLocActivity;
import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The location and language choice and the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Same address as SignInTest.JANE, the account that signs in with "Welcome1".
     */
    private static final String JANE = "jane.doe@service.example";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    @Test
    public void chooseLocationAndLanguageSavesThenOnboardingFirstTime() throws Exception {
        // A user with no saved settings is sent from sign-in to the location and language screen.
        SelectLangLocActivity choose = start(TestHost.signIn("new.user@service.example", "Welcome2"), SelectLangLocActivity.class);
        // The adapter is filled only after the languages answer, so waiting for both entries keeps
        // the selection below from racing it.
        assertTrue(TestHost.idleUntil(() -> choose.langAdapter != null && choose.langSpinner.getAdapter() == choose.langAdapter
                && choose.langAdapter.getCount() == 2));
        assertEquals("Berlin", choose.locationSpinner.getSelectedItem());
        // Index 1 of the default languages list is German.
        choose.langSpinner.setSelection(1);
        assertEquals("German (DE)", choose.langSpinner.getSelectedItem());
        // Pressing OK fetches languages again; this answer lists German before English, while the
        // choice saved must still be DE.
        server.answerNext("GetLanguages", 200, SignInTest.GERMAN_FIRST);
        choose.okButton.performClick();
        // peek waits without consuming the intent; getNextStartedActivity then takes it.
        assertTrue(TestHost.idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null));
        Intent next = shadowOf(choose).getNextStartedActivity();

        Map<String, String> saved = server.lastRequest("UpdateUserSettings");
        assertEquals("DE", saved.get("lang"));
        assertEquals("Berlin", saved.get("location"));
        assertEquals("DE", Utils.decrypt(prefs().getString("lang", "")));
        // Translations are stored in plain text under their key, unlike the encrypted settings.
        assertEquals("Kontakt", prefs().getString("Contact", null));
        // The service definition request carries the location in param2.
        assertEquals("Berlin", server.lastRequest("GetServiceDefinitionFallback").get("param2"));
        assertFalse(App.instance.servicesTable.getTable().isEmpty());

        // The first time the walkthrough, which marks itself seen; then the main screen.
        start(next, OnBoardingActivity.class);
        // A 204 with an empty body means no languages, so English is saved.
        server.answerNext("GetLanguages", 204, ""); // no languages: English
        choose.okButton.performClick();
        assertTrue(TestHost.idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertEquals("EN", Utils.decrypt(prefs().getString("lang", "")));
    }

    @Test
    public void locationScreenStartupErrorsCloseTheDialogWithMessage() throws Exception {
        Intent next = TestHost.signIn("new.user@service.example", "Welcome2");
        // Each pair names the request to fail and the status to return, covering both a server
        // error and a 200 whose body cannot be parsed.
        String[][] failures = {{"GetServiceTimes", "500"}, {"GetServiceTimes", "200"}, {"GetLanguages", "500"}, {"GetLanguages", "200"}};
        for (String[] failure : failures) {
            server.answerNext(failure[0], Integer.parseInt(failure[1]), "<"); // 200 with no JSON: the request fails
            // Each round starts a new screen from the same intent, so the failure hits that
            // screen's startup requests.
            SelectLangLocActivity choose = start(next, SelectLangLocActivity.class);
            // The message names the failing request and status, so a failure shows which round it
            // was.
            assertTrue(failure[0] + failure[1], TestHost.idleUntil(() -> !choose.loadingDialog.isShowing()));
            assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
            // Cleared so that the next round cannot pass on this round's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void profilePushFingerprintAndPrivacy() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        SettingsFragment settings = openSettings(main);
        // Name, email, company and version come from the account answer and the app, shown once
        // the tab has loaded.
        assertEquals("Jane Doe", settings.fullNameView.getText().toString());
        assertEquals(JANE, settings.emailView.getText().toString());
        assertEquals("BSWH", settings.companyView.getText().toString());
        assertEquals("App version: 1.0", settings.appVersionView.getText().toString());

        assertTrue(settings.pushSwitch.isChecked());
        // Turning push off stores the flag at once; the request, sending "0" for off, follows on a
        // later turn, hence the wait.
        settings.pushSwitch.performClick();
        assertFalse(prefs().getBoolean("pushNotifications", true));
        assertTrue(TestHost.idleUntil(() -> "0".equals(server.lastRequest("UpdateSubscribeNotifications").get("subscribedToPushNotifications"))));

        assertFalse(settings.biometricSwitch.isChecked());
        // The fingerprint switch is checked only through the stored flag.
        settings.biometricSwitch.performClick();
        assertTrue(prefs().getBoolean("fingerprint", false));

        settings.privacyContent.performClick();
        // The privacy row opens WebViewActivity, passing the page in "link" and the title in
        // "toolbar_title".
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://contact-portal.example/privacy-policy.html", privacy.getStringExtra("link"));
        assertEquals("Privacy policy", privacy.getStringExtra("toolbar_title"));
    }

    @Test
    public void languageChangeRefetchesTranslationsThenLocationChangeReloadsLanguages() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        SettingsFragment settings = openSettings(main);
        assertEquals(2, settings.languageSpinner.getCount());
        // Choosing German requests translations with the lowercase "de" while the stored code is
        // the uppercase "DE"; the bottom navigation title changes once they are applied.
        settings.languageSpinner.setSelection(1);
        assertTrue(TestHost.idleUntil(() -> "Kontakt".equals(main.bottomNavigation.getMenu().getItem(0).getTitle().toString())));
        assertEquals("de", server.lastRequest("GetTranslations").get("lang"));
        assertEquals("DE", Utils.decrypt(prefs().getString("lang", "")));
        // Settings is opened again so the fragment read here is the one drawn after the language
        // change.
        SettingsFragment redrawn = openSettings(main);
        assertEquals("Einstellungen", redrawn.settingsTitleView.getText().toString());

        // Choosing London stores it and reloads the languages for London, which has a single
        // entry.
        redrawn.locationSpinner.setSelection(1);
        assertEquals("London", redrawn.locationSpinner.getSelectedItem());
        assertTrue(TestHost.idleUntil(() -> redrawn.languageSpinner.getCount() == 1));
        assertEquals("London", Utils.decrypt(prefs().getString("location", "")));
        assertEquals("London", server.lastRequest("GetLanguages").get("location"));
    }

    @Test
    public void phoneEditDialogSavesTheNumber() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        SettingsFragment settings = openSettings(main);
        // "123" is rejected on the device, with a toast and no request sent.
        AlertDialog dialog = phoneDialog(settings, "123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The result is not asserted; the call only lets pending work run before the toast is
        // read.
        TestHost.idleUntil(() -> true);
        assertEquals("Please enter a valid number", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("UpdateUserPhone"));

        // A server error on a valid number shows the error toast and leaves the stored number
        // empty.
        server.answerNext("UpdateUserPhone", 500, "");
        phoneDialog(settings, "15112345670").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.idleUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", Utils.decrypt(prefs().getString("phoneNumber", "")));

        dialog = phoneDialog(settings, "15112345678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the request and for the phone view to change from its "+1" text.
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("UpdateUserPhone") != null && !settings.phoneView.getText().toString().equals("+1")));
        String phone = server.lastRequest("UpdateUserPhone").get("phone");
        // The number is sent with a leading "+" and prefix, and the same value is stored and
        // shown.
        assertTrue(phone, phone.startsWith("+") && phone.endsWith("15112345678"));
        assertEquals(phone, Utils.decrypt(prefs().getString("phoneNumber", "")));
        assertTrue(settings.phoneView.getText().toString().startsWith("+"));
    }

    @Test
    public void logoutAsksThenSignsOutKeepingTheEmail() throws Exception {
        MainActivity main = start(TestHost.signIn(JANE, "Welcome1"), MainActivity.class);
        SettingsFragment settings = openSettings(main);
        settings.logoutButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to log out?", shadowOf(dialog).getMessage().toString());
        // The dialog puts "No" on the positive button and "Yes" on the negative one, so confirming
        // means clicking BUTTON_NEGATIVE.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(JANE, server.lastRequest("logOut").get("email"));
        // Logout removes the token but keeps the encrypted email and the push flag.
        assertNull(prefs().getString("token", null));
        assertEquals(JANE, Utils.decrypt(prefs().getString("email", "")));
        assertTrue(prefs().getBoolean("pushNotifications", false));
    }

    /**
     * Read from the application on each call, since the helpers that use it are static.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BSWH", 0);
    }

    private static SettingsFragment openSettings(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.navigation_settings).performClick();
        // Waits until Settings is the current fragment, resumed, with its language adapter set,
        // which happens only after the languages answer.
        assertTrue(TestHost.idleUntil(() -> main.currentFragment instanceof SettingsFragment && main.currentFragment.isResumed()
                && ((SettingsFragment) main.currentFragment).languageSpinner.getAdapter() != null));
        return (SettingsFragment) main.currentFragment;
    }

    private static AlertDialog phoneDialog(SettingsFragment settings, String number) {
        // Opens the dialog and types the number, leaving the button press to the caller.
        settings.editPhoneView.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.phone_et)).setText(number);
        return dialog;
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Fails with both class names when sign-in leads to another screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
