/*
 * Handles Firebase data messages and push token refreshes. When a payload has a non-empty title or
 * message, it builds a PushNotification and stores it on the App object. It then posts a
 * high-importance notification that opens SplashScreenActivity and briefly wakes the screen. When
 * Firebase issues a new token and stored login details exist, it sends the token to the REST API
 * and ignores the outcome.
 */
package net.drarimex.bswh;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.Map;

import net.drarimex.bswh.activities.SplashScreenActivity;
import net.drarimex.bswh.notification.PushNotification;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

/**
 * Service class for Firebase messages.
 * When Firebase sends a push notification, this will catch it and process it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * This static counter is shared by every service instance. Each posted notification takes the
     * next id, so earlier notifications are not replaced. It restarts at 1 when the process
     * restarts.
     */
    public static int notificationId = 1;
    public NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage.getData() != null) {
            Map<String, String> messageMap = remoteMessage.getData();
            if (messageMap != null) {
                String message = messageMap.get("message");
                if (message == null) {
                    message = "";
                }

                String title = messageMap.get("title");
                if (title == null) {
                    title = "";
                }

                // A payload whose title and message are both empty, for example one carrying only
                // msgType, is dropped with no notification and no stored state.
                if (message.length() > 0 || title.length() > 0) {
                    String msgType = messageMap.get("msgType");
                    String url = messageMap.get( "url");
                    PushNotification pushNotification = new PushNotification();
                    // A missing message type is stored as an empty string.
                    pushNotification.setMsgType(msgType != null ? msgType.toUpperCase() : "");
                    // A missing url becomes an empty string, so readers need not null-check it.
                    pushNotification.setUrl((url!= null ? url : ""));
                    pushNotification.setTitle(title);
                    pushNotification.setMsg(message);
                    // save globally
                    App app = ((App)getApplicationContext());
                    // This overwrites any earlier notification, so only the latest one is kept.
                    app.pushNotification = pushNotification;

                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Intent intent = new Intent(this, SplashScreenActivity.class);

                    // If SplashScreenActivity is already in the task, these flags clear the
                    // activities above it and deliver the intent to the existing instance instead
                    // of creating a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                    // PendingIntent. The intent carries no extras, and the notification's data is
                    // left in App.pushNotification.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    // channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Channels are required from API 26 (O). Creating a channel whose id
                        // already exists does not change it, so repeating this on each message
                        // registers it only once.
                        NotificationChannel notificationChannel = new NotificationChannel("channel_01", "general", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                    // build it
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_01");
                    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                    notificationBuilder.setContentTitle(pushNotification.getTitle());
                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setChannelId("channel_01");
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    // Values are milliseconds alternating off and on: wait 50, vibrate 100, wait
                    // 150, vibrate 200, wait 250. From API 26 the channel's settings take
                    // precedence over this and the light setting below.
                    notificationBuilder.setVibrate(new long[]{50, 100, 150, 200, 250});
                    // The blue light is on for 3000 ms, then off for 3000 ms.
                    notificationBuilder.setLights(Color.BLUE, 3000, 3000);

                    // show it
                    notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Post-increment uses the current id and then advances it, so the first
                    // message gets id 1 and the next gets 2.
                    notificationManager.notify(notificationId++, notificationBuilder.build());

                    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "OneContact:WakeLock");
                    // The timed acquire turns the screen on and releases itself after 15000 ms (15
                    // seconds), so no explicit release is needed.
                    wakeLock.acquire(15000);

                }
            }
        }
    }
    @Override
    public void onNewToken(String token) {
        // If token updated and user is logged in ...
        SharedPreferences sharedPreferences = getSharedPreferences("BSWH", MODE_PRIVATE);
        // Both stored values are decrypted, and the update is sent only if each one decrypts to a
        // non-empty string.
        String email = Utils.decrypt(sharedPreferences.getString("email", ""));
        String userToken = Utils.decrypt(sharedPreferences.getString("token", ""));
        if (!email.isEmpty() && !userToken.isEmpty()) {
            /* call API to update Firebase push token */
            new RestClient().getApiService().updatePushToken("UpdatePushToken", Utils.decrypt(sharedPreferences.getString("email", "")), Utils.decrypt(sharedPreferences.getString("token", "")), token, "android").enqueue(new Callback<ResponseBody>() {
                // Both callbacks discard the result, so a failed token update is neither reported
                // nor retried here.
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.toString();
                }
            });
        }
    }

}
