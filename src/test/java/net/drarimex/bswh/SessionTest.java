/*
 * Checks how the sign-in screen, the signed-in screens and the TimeOut service use a stored
 * session, running under Robolectric against a StubServer. A recent session signs in by its token,
 * and one older than fifteen minutes is logged out. A token the server no longer accepts sends the
 * user back to sign-in. Each test seeds the shared preferences through session(), which takes a
 * token from the server, stores it encrypted with the email and a last-active time, and returns
 * the raw token so it can be compared with what the server received. Screens are opened and
 * followed with open and next from SignInTest.
 */
package net.drarimex.bswh;

import static net.drarimex.bswh.SignInTest.JANE;
import static net.drarimex.bswh.SignInTest.next;
import static net.drarimex.bswh.SignInTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.TimeOut;
import net.drarimex.bswh.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Saved session on the sign-in screen, the 15-minute timeout and the token check of signed-in screens. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Milliseconds in a minute; 16 * MINUTE = 960000 ms puts timeDesc one minute past the
     * fifteen-minute limit.
     */
    private static final long MINUTE = 60000;
    private StubServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        app = RuntimeEnvironment.getApplication();
        // The preferences file the app writes; tests seed and inspect it directly, reading
        // encrypted values back through Utils.decrypt.
        prefs = app.getSharedPreferences("BSWH", 0);
    }

    @After
    public void tearDown() {
        TestHost.stop();
    }

    @Test
    public void savedSessionSignsInByTokenUnlessOlderThanFifteenMinutes() throws Exception {
        // A session marked active just now is within the limit, so the sign-in screen moves on to
        // MainActivity by itself after a CheckLogin with the stored token.
        String token = session(System.currentTimeMillis());
        assertEquals(MainActivity.class.getName(), signedIn().getComponent().getClassName());
        assertEquals(token, server.lastRequest("CheckLogin").get("token"));
        // The location arrives from the server during the token sign-in and is stored encrypted
        // like the token and email.
        assertEquals("Berlin", Utils.decrypt(prefs.getString("location", "")));
        assertEquals(9, App.instance.homeTabs.size());

        // session() clears the store first, so the old session fully replaces the fresh one before
        // the screen is opened again.
        String old = session(System.currentTimeMillis() - 16 * MINUTE);
        Activity stale = signInScreen();
        // The stale path sends logOut and empties the store on later looper turns, so this waits
        // for the empty store instead of checking at once.
        assertTrue(TestHost.idleUntil(() -> prefs.getAll().isEmpty()));
        assertEquals(old, server.lastRequest("logOut").get("token"));
        // No screen is started: the user is left on the sign-in screen.
        assertNull(shadowOf(stale).peekNextStartedActivity());
    }

    @Test
    public void biometricUnlockSignsInByTokenOnlyAfterSuccess() throws Exception {
        String token = session(System.currentTimeMillis());
        prefs.edit().putBoolean("fingerprint", true).commit();
        // a device with a fingerprint sensor: App.onCreate (run before this) would have found FEATURE_FINGERPRINT
        App.instance.biometricAvailable = true;
        // A secure keyguard and the biometric permission are set with the flags above so that the
        // prompt path is taken, which the next assertion confirms.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        LoginActivity screen = (LoginActivity) signInScreen();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // Idling with the prompt still open must not sign in: no loading dialog, no started screen
        // and no CheckLogin request.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.loadingDialog.isShowing());
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(server.lastRequest("CheckLogin"));

        // Only once the prompt reports success does CheckLogin go out with the stored token.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(token, server.lastRequest("CheckLogin").get("token"));
    }

    @Test
    public void fifteenMinutesSignOutToTheTimeoutDialog() throws Exception {
        String token = session(System.currentTimeMillis());
        open(signedIn());
        // Robolectric only records the started service, so the test builds TimeOut itself from
        // that intent to run its timer.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TimeOut.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(TimeOut.class, service).create();
        // Moving the main looper clock one second past fifteen minutes lets the timeout fire; it
        // logs out and starts the sign-in screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15).plusSeconds(1));
        Intent back = next();
        assertEquals(token, server.lastRequest("logOut").get("token"));
        assertFalse(prefs.contains("token"));
        // Opening that intent shows the expiry text in the custom timer dialog.
        open(back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your session has expired, please sign in again", ((TextView) dialog.findViewById(R.id.customDialogTimer)).getText().toString());
    }

    @Test
    public void signedInScreenRechecksTokenOnResume() throws Exception {
        session(System.currentTimeMillis());
        // setup() runs create, start and resume, so the first token check passes against the
        // running server.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MainActivity.class, signedIn()).setup();
        // the server forgets the session while the screen is in the background
        screen.pause();
        // A restarted server no longer knows the token, so the check made on resume fails.
        TestHost.stop();
        server = TestHost.start();
        screen.resume();
        Intent back = next();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The expiry text travels to the sign-in screen in the "timeout" extra.
        assertEquals("Your session has expired, please sign in again", back.getStringExtra("timeout"));
        assertFalse(prefs.contains("token"));
        // Only the token is removed; the encrypted email stays for the next sign-in.
        assertEquals(JANE, Utils.decrypt(prefs.getString("email", "")));

        // a screen resumed more than 15 minutes after its pause logs out without a check
        String old = session(System.currentTimeMillis() - 16 * MINUTE);
        // Built without an intent; the 16-minute-old timeDesc alone decides the logout.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("logOut") != null));
        assertEquals(old, server.lastRequest("logOut").get("token"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void undecryptableStoredValueClearsTheStoreAndOpensSignIn() throws Exception {
        // The email is valid ciphertext but the token is a value Utils.encrypt did not produce, so
        // reading the store fails.
        prefs.edit().putString("email", Utils.encrypt(JANE)).putString("token", "bm90IGEgY2lwaGVyIHRleHQ=").commit();
        signInScreen();
        // The failure clears the whole store, the readable email included, and the sign-in screen
        // is started again.
        assertFalse(prefs.contains("email"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    /** A stored sign-in of jane.doe with a token the server issued, last active at the given time. */
    private String session(long lastActive) {
        // A token the server issues and will accept in CheckLogin and logOut.
        String token = server.signIn(JANE);
        // clear() first so values left by an earlier step of the same test cannot mix in.
        prefs.edit().clear().putString("token", Utils.encrypt(token)).putString("email", Utils.encrypt(JANE))
                .putLong("timeDesc", lastActive).commit();
        return token;
    }

    private Activity signInScreen() throws Exception {
        return open(new Intent(app, LoginActivity.class));
    }

    /** Signs in by the stored session; the intent of the screen it opens. */
    private Intent signedIn() throws Exception {
        // With a valid stored session the sign-in screen starts the next screen by itself; next()
        // waits for that intent and returns it.
        signInScreen();
        return next();
    }
}
