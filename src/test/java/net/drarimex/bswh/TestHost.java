package net.drarimex.bswh;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
