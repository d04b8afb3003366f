/*
 * Walks the sign-in flows under Robolectric against a StubServer. It covers the splash screen's
 * rooted-device block, the email step on LoginActivity, the password step on PasswordActivity and
 * single sign-on through WebViewActivity. It also covers sign-in by a saved session and the toasts
 * of the failure paths. Tests move between screens by taking each started intent with next() and
 * building it with open(); SessionTest imports that pair and JANE, and SettingsTest imports
 * GERMAN_FIRST. login() makes the sign-in screen drop any old session first, passwordScreen and
 * signIn build on it, and server answers are overridden one request at a time with answerNext.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.activities.SelectLangLocActivity;
import net.drarimex.bswh.activities.SplashScreenActivity;
import net.drarimex.bswh.activities.WebViewActivity;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Sign-in: launcher screen, email step, password and single sign-on chains, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The account the server signs in with "Welcome1"; shared with SessionTest.
     */
    static final String JANE = "jane.doe@service.example";
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BSWH", 0);
    }

    /** The languages answer with German listed before English. */
    static final String GERMAN_FIRST = "{\"Table\":[{\"GMS_Code\":\"DE\",\"Name_International\":\"German\",\"isoone\":\"de\"},"
            + "{\"GMS_Code\":\"EN\",\"Name_International\":\"English\",\"isoone\":\"en\"}]}";

    @After
    public void tearDown() {
        // NetworkState.instance is shared across tests; one test sets it offline, so it is
        // restored here.
        NetworkState.instance.connected = true;
        TestHost.stop();
    }

    @Test
    public void rootedDeviceGetsDialogWhoseOkClosesTheApp() {
        // The "test-keys" build tag makes the splash screen show the non-cancelable rooted-device
        // dialog.
        ShadowBuild.setTags("test-keys");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // Two seconds of idling still start no screen, so the dialog holds the splash screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emailStepChecksTheAddressAndOpensThePasswordScreen() throws Exception {
        LoginActivity login = login();
        // Checked in order: empty input, an address without "@", an address the server does not
        // know, then a valid account.
        submit(login, "");
        assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
        submit(login, "jane.doe");
        assertEquals("Wrong email", ShadowToast.getTextOfLatestToast());
        submit(login, "nobody@service.example");
        toast(login.getString(R.string.login_wrong_credentials));
        submit(login, JANE);
        Intent next = next();
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so extra flags on the field do
        // not affect the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, login.emailEditText.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(JANE, next.getStringExtra("email"));
    }

    @Test
    public void passwordSignInLoadsTheAccountAndOpensMainOrLocationScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), signIn(JANE, "Welcome1").getComponent().getClassName());
        // Sign-in stores the language, location and token encrypted, and each translation both
        // plain and under an "EN:" prefix.
        assertEquals("EN", stored("lang"));
        assertEquals("Berlin", stored("location"));
        assertEquals("Call an agent", prefs.getString("Callanagent", null));
        assertEquals("Call an agent", prefs.getString("EN:Callanagent", null));
        assertEquals(7, App.instance.servicesTable.getTable().size());
        assertTrue(App.instance.serviceTimes.containsKey("New York"));
        assertEquals(9, App.instance.homeTabs.size());
        // Only the length is compared with a token issued now, not the value.
        assertEquals(server.signIn(JANE).length(), stored("token").length());

        // Cleared so the new user starts without a stored location.
        prefs.edit().clear().commit();
        assertEquals(SelectLangLocActivity.class.getName(), signIn("new.user@service.example", "Welcome2").getComponent().getClassName());
        // no location yet: the first service-times row fills it
        assertEquals("Berlin", stored("location"));
    }

    @Test
    public void newActivationCodeIsRequested() throws Exception {
        PasswordActivity password = passwordScreen(JANE);
        ((ViewGroup) password.passwordField.getParent()).getChildAt(2).performClick();
        toast("An activation code has been sent to your email address");
        assertEquals(JANE, server.lastRequest("ValidatePhoneEmail").get("param1"));
    }

    @Test
    public void singleSignOnAnswerSignsInByToken() throws Exception {
        LoginActivity login = login();
        submit(login, "sso.user@service.example");
        next();
        ShadowActivity.IntentForResult page = shadowOf(login).getNextStartedActivityForResult();
        // The single sign-on address opens a web page for a result, with the code in its link.
        assertTrue(page.intent.getStringExtra("link").contains("ssoCode=BSWHSSO"));
        WebViewActivity web = (WebViewActivity) open(page.intent);
        String token2 = server.signIn("sso.user@service.example");
        String answer = "https://www.service.example/Auth.aspx";
        // The answer page passes the email and token2 as cookies on the answer address.
        CookieManager.getInstance().setCookie(answer, "email=sso.user@service.example");
        CookieManager.getInstance().setCookie(answer, "token2=" + token2);
        // A Proxy answers every method call with the answer Uri, enough for the client to read the
        // request's URL.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(answer));
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, request);
        assertTrue(web.isFinishing());
        // The first delivery of the web result fails on UpdateUserPhone; delivering the same
        // result again must still sign in, so the error path leaves the screen usable.
        server.answerNext("UpdateUserPhone", 500, "");
        shadowOf(login).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        toast(login.getString(R.string.error));
        assertFalse(login.loadingDialog.isShowing());
        shadowOf(login).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(token2, server.lastRequest("UpdateUserPhone").get("token"));
        assertEquals(token2, server.lastRequest("CheckLogin").get("token"));
        assertEquals(token2, stored("token"));
    }

    @Test
    public void emptyAndWrongPasswordCountThreeTries() throws Exception {
        PasswordActivity password = passwordScreen(JANE);
        password.findViewById(R.id.buttonOk).performClick();
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 4; i++) {
            // The count is taken first because the same text repeats, and only a new toast shows
            // the try was handled.
            int shown = ShadowToast.shownToastCount();
            password.passwordField.setText("Wrong" + i);
            password.findViewById(R.id.buttonOk).performClick();
            assertTrue(TestHost.idleUntil(() -> ShadowToast.shownToastCount() > shown));
            // Tries 1 to 3 show the wrong-password text and the fourth the unauthorized text,
            // while failedAttempts stops at 3.
            assertEquals(password.getString(i <= 3 ? R.string.login_wrong_password : R.string.login_unauthorized), ShadowToast.getTextOfLatestToast());
            assertEquals("", password.passwordField.getText().toString());
        }
        assertEquals(3, password.failedAttempts);
    }

    @Test
    public void companyWithoutServiceDefinitionStopsSignIn() throws Exception {
        // An appName with no service definition stops sign-in before GetServiceTimes and starts no
        // screen.
        App.instance.appName = "ACME";
        PasswordActivity password = passwordScreen(JANE);
        password.passwordField.setText("Welcome1");
        password.findViewById(R.id.buttonOk).performClick();
        toast("SERVICE DEFINITION is not yet configured for the company ACME, please contact your administrator");
        assertNull(server.lastRequest("GetServiceTimes"));
        assertNull(shadowOf(password).peekNextStartedActivity());
    }

    @Test
    public void languagePickMatchesStoredCodeInBothChains() throws Exception {
        // password chain (LanguagesCallback): "de" matches DE whether EN comes first or after it; "FR" matches nothing, so English
        for (String[] pick : new String[][]{{"de", "DE", "Agenten anrufen", ""}, {"de", "DE", "Agenten anrufen", GERMAN_FIRST}, {"FR", "EN", "Call an agent", ""}}) {
            PasswordActivity password = passwordScreen(JANE);
            prefs.edit().putString("lang", Utils.encrypt(pick[0])).commit();
            if (!pick[3].isEmpty()) server.answerNext("GetLanguages", 200, pick[3]);
            password.passwordField.setText("Welcome1");
            password.findViewById(R.id.buttonOk).performClick();
            next();
            assertEquals(pick[1], stored("lang"));
            assertEquals(pick[2], prefs.getString("Callanagent", null));
        }
        // saved-session chain (LoginActivity), with EN first and after DE
        for (String languages : new String[] {"", GERMAN_FIRST}) {
            savedSession("de");
            if (!languages.isEmpty()) server.answerNext("GetLanguages", 200, languages);
            open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
            next();
            assertEquals("DE", stored("lang"));
            assertEquals("de", server.lastRequest("GetTranslations").get("lang"));
            assertEquals("Agenten anrufen", prefs.getString("Callanagent", null));
        }
    }

    @Test
    public void emptyLoginAndSsoTablesAreRejections() throws Exception {
        PasswordActivity password = passwordScreen(JANE);
        // An empty Table in the CheckLogin answer counts as a rejection: the password screen shows
        // the wrong-password text.
        server.answerNext("CheckLogin", 200, "{\"Table\":[]}");
        password.passwordField.setText("Welcome1");
        password.findViewById(R.id.buttonOk).performClick();
        toast(password.getString(R.string.login_wrong_password));
        assertFalse(password.loadingDialog.isShowing());

        savedSession("EN");
        // On the saved-session path the same answer shows the error text and removes the token.
        server.answerNext("CheckLogin", 200, "{\"Table\":[]}");
        LoginActivity saved = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        toast(saved.getString(R.string.error));
        assertFalse(prefs.contains("token"));

        LoginActivity login = login();
        // Screens started earlier are cleared so the final null check is about this submit only.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.answerNext("CheckSSOCode", 200, "{\"Table\":[]}");
        submit(login, "sso.user@service.example");
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("CheckSSOCode") != null && !login.loadingDialog.isShowing()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void translationsWithoutEnglishStillSignIn() throws Exception {
        // A translations answer with no English entries still leads to MainActivity on both paths.
        server.answerNext("GetTranslations", 200, "{\"requestedLang\":{}}");
        assertEquals(MainActivity.class.getName(), signIn(JANE, "Welcome1").getComponent().getClassName());
        savedSession("EN");
        server.answerNext("GetTranslations", 200, "{\"requestedLang\":{}}");
        open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A session saved a moment ago in the store, as a sign-in leaves it. */
    private void savedSession(String lang) {
        // Stamped now, so the saved session is within the fifteen-minute limit.
        prefs.edit().clear().putString("token", Utils.encrypt(server.signIn(JANE))).putString("email", Utils.encrypt(JANE))
                .putString("lang", Utils.encrypt(lang)).putLong("timeDesc", System.currentTimeMillis()).commit();
    }

    @Test
    public void unreachableServerAndNoNetworkGiveTheirMessages() throws Exception {
        LoginActivity login = login();
        // With the server stopped the email check fails with the error text; with the network flag
        // off the connectivity text is shown instead.
        TestHost.stop();
        submit(login, JANE);
        toast(login.getString(R.string.error));
        NetworkState.instance.connected = false;
        submit(login, "other@service.example");
        assertEquals(login.getString(R.string.error_poor_connectivity), ShadowToast.getTextOfLatestToast());
    }

    /** The sign-in screen as the launcher screen starts it, after its logout of the old session has cleared the store. */
    private LoginActivity login() throws Exception {
        // timeDesc 1 is a time far in the past, so the opened screen logs out the old session;
        // waiting for timeDesc to go shows that logout has finished.
        prefs.edit().putLong("timeDesc", 1).commit();
        LoginActivity login = (LoginActivity) open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        assertTrue(TestHost.idleUntil(() -> !prefs.contains("timeDesc")));
        return login;
    }

    private PasswordActivity passwordScreen(String email) throws Exception {
        LoginActivity login = login();
        submit(login, email);
        return (PasswordActivity) open(next());
    }

    private Intent signIn(String email, String password) throws Exception {
        PasswordActivity screen = passwordScreen(email);
        screen.passwordField.setText(password);
        screen.findViewById(R.id.buttonOk).performClick();
        return next();
    }

    private static void submit(LoginActivity login, String email) {
        login.emailEditText.setText(email);
        login.findViewById(R.id.btn_login).performClick();
    }

    private String stored(String key) {
        return Utils.decrypt(prefs.getString(key, ""));
    }

    /**
     * Builds the activity class the intent names and runs it through resume.
     */
    static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The next screen started (by any screen or service), once the answers before it are handled. */
    static Intent next() throws Exception {
        // The application's record holds starts from every activity and service, so screens
        // started by TimeOut are seen too.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(TestHost.idleUntil(() -> app.peekNextStartedActivity() != null));
        return app.getNextStartedActivity();
    }

    static void toast(String text) throws Exception {
        // The expected text is the failure message, so a timeout shows which toast never appeared.
        assertTrue(text, TestHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }
}
