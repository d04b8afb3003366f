package net.drarimex.bswh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import net.drarimex.bswh.activities.PasswordActivity;
import net.drarimex.bswh.utils.NetworkState;

import server.StubServer;

/**
 * The host's part for the start and the tests: what a device does that Robolectric does not, the
 * stand-in server, and running the main looper until the app has handled an answer.
 */
public final class TestHost {

    /** Starts the stand-in server, creates the manifest's FirebaseInitProvider and reports the network to the app's callbacks. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.drarimex.bswh.firebaseinitprovider");
        ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivityManager).getNetworkCallbacks()) {
            // statics outlive a test in Robolectric; a new process would hold this test's callback
            if (callback instanceof NetworkState) NetworkState.instance = (NetworkState) callback;
            callback.onAvailable(connectivityManager.getActiveNetwork());
        }
        return server;
    }

    /** Signs in on the password screen as the app does; returns the intent of the screen it opens. */
    public static Intent signIn(String email, String password) throws Exception {
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, new Intent().putExtra("email", email)).setup().get();
        screen.passwordField.setText(password);
        screen.findViewById(R.id.buttonOk).performClick();
        if (!idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null)) {
            throw new AssertionError("sign-in of " + email + " opened no screen");
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    public static void stop() {
        StubServer.stop();
    }

    /** Runs the main looper (Retrofit answers are posted to it) until the condition holds; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
