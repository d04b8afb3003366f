package app.requestcall.listeners;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.activities.MainActivity.PushTokenCallback;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für die MainActivity
 */
public final class PushTokenSuccessListener implements OnCompleteListener<String> {

    /**
     * Activity in der das Layout liegt.
     */
    private final MainActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public PushTokenSuccessListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Soll den Pushtoken an den Server senden, sofern die Task erfolgreich war und ein Ergebnis liefert.
     */
    @Override
    public void onComplete(Task<String> task) {
        if (!task.isSuccessful() || task.getResult() == null) {
            task.getException();
            return;
        }

        String token = task.getResult();

        PushTokenCallback callback = new PushTokenCallback(activity);
        SharedPreferences preferences = activity.getSharedPreferences("BSWH", Context.MODE_PRIVATE);

        ApiService serviceFcm = new RestClient().getApiService();
        serviceFcm.updatePushToken(
                "UpdatePushToken",
                Utils.decrypt(preferences.getString("email", "")),
                Utils.decrypt(preferences.getString("token", "")),
                token,
                "android"
        ).enqueue(callback);
    }
}
