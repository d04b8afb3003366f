/*
 * Drives MyFirebaseMessagingService with built RemoteMessages after a full sign-in and checks
 * three outcomes. It checks what the service stores in App.instance.pushNotification, which
 * notifications it posts, and what a freshly created main screen does with the stored message.
 * Order matters: receive stores the message, then main() builds a MainActivity, which routes the
 * message by type and clears the stored field. The token test checks the UpdatePushToken requests
 * the server records, both from onNewToken and from PushTokenSuccessListener.
 */
package net.drarimex.bswh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.requestcall.listeners.PushTokenSuccessListener;

import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.NotificationFlashActivity;
import net.drarimex.bswh.activities.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Push messages: received, stored and notified, routed on the main screen by type; the push token sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String JANE = "jane.doe@service.example";

    private StubServer server;
    private String token;
    /**
     * Created after sign-in, so its token updates go out with the signed-in user's credentials.
     */
    private MyFirebaseMessagingService service;

    /** Signs Jane in through the password screen, as the app does, up to the main screen. */
    @Before
    public void signIn() throws Exception {
        server = TestHost.start();
        assertEquals(MainActivity.class.getName(), TestHost.signIn(JANE, "Welcome1").getComponent().getClassName());
        token = server.lastRequest("GetLanguages").get("token");
        // setupService runs onCreate, as the system would before delivering messages.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void stop() {
        TestHost.stop();
    }

    @Test
    public void flashMessageIsStoredNotifiedAndShownOnMainScreen() {
        receive("flash", "Outage", "Mail is down", null);
        // The type is stored upper-cased: "flash" becomes "FLASH".
        assertEquals("FLASH", App.instance.pushNotification.getMsgType());
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Outage", notification.extras.getString(Notification.EXTRA_TITLE));
        // Creating the main screen consumes the stored message; the flash screen intent it starts
        // is reused below to build that screen.
        Intent flash = shadowOf(main()).getNextStartedActivity();
        // Cleared once routed, so the message is not shown again on the next main screen.
        assertNull(App.instance.pushNotification);
        NotificationFlashActivity screen = Robolectric.buildActivity(NotificationFlashActivity.class, flash).setup().get();
        assertEquals("Outage", ((TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.labelTopBar)).getText().toString());
        assertEquals("Mail is down", ((TextView) screen.findViewById(R.id.scrollview_content)).getText().toString());
    }

    @Test
    public void pageMessagesOpenTheWebPageScreen() {
        receive("URL", "News", "", "https://www.service.example/news/1");
        Intent page = shadowOf(main()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.service.example/news/1", page.getStringExtra("link"));
        // A URL message carries the address as link with no raw flag.
        assertNull(page.getStringExtra("raw"));
        receive("html", "News", "<b>Back online</b>", null);
        page = shadowOf(main()).getNextStartedActivity();
        // An HTML message puts its body into link and sets raw to "1", the form the web page
        // screen loads with loadData.
        assertEquals("<b>Back online</b>", page.getStringExtra("link"));
        assertEquals("1", page.getStringExtra("raw"));
    }

    @Test
    public void fileMessageDownloadsAfterStoragePermission() {
        receive("FILE", "Guide", "", "https://www.service.example/files/guide.pdf");
        MainActivity main = main();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // A file message makes the main screen ask for WRITE_EXTERNAL_STORAGE before any download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Granted in the shadow application too, so a later permission check by the activity also
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[1] is one PERMISSION_GRANTED result for the single permission asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[1]);
        DownloadManager.Request request = shadowOf(main.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals("https://www.service.example/files/guide.pdf", shadowOf(request).getUri().toString());
        assertTrue(ShadowToast.showedToast("Document is loading"));
        // Cleared after the download is queued, like every routed type.
        assertNull(App.instance.pushNotification);
    }

    @Test
    public void emptyMessagesAreDroppedAndOnlyTheLatestIsKept() {
        receive("URL", "", "", "https://www.service.example/news/1");
        // An empty title drops the message: nothing is stored and nothing is notified.
        assertNull(App.instance.pushNotification);
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        receive("POLL", "Survey", "", null);
        receive(null, "Survey 2", "", null); // no message type
        // Each message with a title is notified, one notification apiece.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        // A second message replaces the first in the store, so only the latest is kept.
        assertEquals("Survey 2", App.instance.pushNotification.getTitle());
        // Neither a POLL nor an untyped message starts a screen, yet the main screen still clears
        // it.
        assertNull(shadowOf(main()).getNextStartedActivity());
        assertNull(App.instance.pushNotification);
    }

    @Test
    public void pushTokenIsSentOnNewTokenAndFromMainScreen() throws Exception {
        service.onNewToken("fcm-1");
        // Sending is asynchronous, so this polls until the request has arrived.
        assertTrue(TestHost.idleUntil(() -> server.lastRequest("UpdatePushToken") != null));
        Map<String, String> sent = server.lastRequest("UpdatePushToken");
        assertEquals(JANE, sent.get("email"));
        assertEquals(token, sent.get("token"));
        assertEquals("fcm-1", sent.get("pushToken"));
        assertEquals("android", sent.get("platform"));
        PushTokenSuccessListener listener = new PushTokenSuccessListener(main());
        // A failed token task must send nothing, so the last recorded token stays "fcm-1" until
        // the next line.
        listener.onComplete(Tasks.forException(new Exception("no token")));
        listener.onComplete(Tasks.forResult("fcm-2"));
        assertTrue(TestHost.idleUntil(() -> "fcm-2".equals(server.lastRequest("UpdatePushToken").get("pushToken"))));
    }

    private void receive(String type, String title, String message, String url) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", title).addData("message", message);
        // Omitted when null, which tests a message with no msgType key at all.
        if (type != null) builder.addData("msgType", type);
        // The url key is added only when given.
        service.onMessageReceived((url == null ? builder : builder.addData("url", url)).build());
    }

    private static MainActivity main() {
        // Each call builds a new main screen through onCreate and onResume, which is where the
        // stored message is read.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
