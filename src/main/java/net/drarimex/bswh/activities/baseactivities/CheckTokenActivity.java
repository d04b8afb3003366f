/*
 * Base activity that enforces a session timeout. It starts the TimeOut service on each resume and
 * restarts it on user interaction, stops it on stop and destroy, and records the pause time in the
 * BSWH preferences. On resume, a pause of 15 minutes or more triggers a logout call; otherwise a
 * stored email and token are checked with a CheckLogin request. Either path can end in
 * redirectToLogin, which clears the preferences except a few kept keys and opens LoginActivity.
 */
package net.drarimex.bswh.activities.baseactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.activities.TimeOut;
import net.drarimex.bswh.model.LoginTable;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class CheckTokenActivity extends AppCompatActivity {
    public LoadingDialog loadingDialog;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        context = this;
    }

    @Override
    public void onResume() {
        super.onResume();

        startService(new Intent(this, TimeOut.class));

        final SharedPreferences prefs = getSharedPreferences("BSWH", MODE_PRIVATE);
        // Log out if the session expired while paused, otherwise check that the token is still valid
        final long timeDesc = prefs.getLong("timeDesc", 0);
        final long elapsedSincePause = System.currentTimeMillis() - timeDesc;
        // timeDesc 0 means no pause was recorded yet, so only a real pause counts. 900000 ms is 15
        // minutes, so a 16-minute pause logs the user out.
        if (timeDesc != 0 && elapsedSincePause >= 900000) { // 15 mn
            stopService(new Intent(this, TimeOut.class));
            SharedPreferences preferences = getSharedPreferences("BSWH", MODE_PRIVATE);
            RestClient restClient = new RestClient();
            final String email = Utils.decrypt(preferences.getString("email", ""));
            final String token = Utils.decrypt(preferences.getString("token", ""));
            Call<ResponseBody> call = restClient.getApiService().logout("logOut", token, email);
            // The logout response is ignored: success and failure both redirect to login, so an
            // unreachable server still ends the session locally.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    redirectToLogin(CheckTokenActivity.this, preferences, email);
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    redirectToLogin(CheckTokenActivity.this, preferences, email);
                }
            });
        } else {
            final String email = Utils.decrypt(prefs.getString("email", ""));
            final String token = Utils.decrypt(prefs.getString("token", ""));
            // Without a stored email and token, no check is sent and the screen stays.
            if (email != null && !email.isEmpty() && token != null && !token.isEmpty()) {
                Call<LoginTable> call = new RestClient().getApiService().checkLoginWithToken("CheckLogin", email, "", token, App.instance.appVersion, App.instance.osName, App.instance.osVersion, App.instance.appName);
                call.enqueue(new Callback<LoginTable>() {
                    @Override
                    public void onFailure(Call<LoginTable> call, Throwable t) {
                        // A failed check logs out only while NetworkState reports a connection, so
                        // being offline keeps the session.
                        if (NetworkState.instance.connected) {
                            redirectToLogin(CheckTokenActivity.this, prefs, email);
                        }
                    }

                    @Override
                    public void onResponse(Call<LoginTable> call, Response<LoginTable> response) {
                        // An empty body or a missing table counts as an invalid token; any other
                        // response leaves the user in place.
                        if (response.body() == null || response.body().getTable() == null) {
                            redirectToLogin(CheckTokenActivity.this, prefs, email);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        stopService(new Intent(this, TimeOut.class));
        startService(new Intent(this, TimeOut.class));
    }

    @Override
    public void onStop() {
        stopService(new Intent(this, TimeOut.class));
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, TimeOut.class));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // We save the current time for future access
        SharedPreferences prefs = context.getSharedPreferences("BSWH", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // onResume compares this timestamp against the 15-minute limit.
        final long timeDesc = System.currentTimeMillis();
        editor.putLong("timeDesc", timeDesc);
        editor.apply();
        super.onPause();
    }

    /**
     * The values to keep are read before editor.clear() and written back in a second commit. Email
     * comes from the argument rather than the stored copy, and phoneNumber is decrypted and then
     * encrypted again. The localized timeout alert, read before the clear, goes to LoginActivity
     * as the timeout extra, and the calling activity is finished.
     */
    public static void redirectToLogin(CheckTokenActivity activity, SharedPreferences preferences, String email) {
        String phoneNumber = Utils.decrypt(preferences.getString("phoneNumber", ""));
        boolean onboarding = preferences.getBoolean("onboarding", false);
        boolean pushNotifications = preferences.getBoolean("pushNotifications", true);
        String timeoutAlert = Utils.getLocalizedString("timeoutalert", preferences);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // commit() writes the clear synchronously before the kept values are added back.
        editor.commit();
        editor.putString("email", Utils.encrypt(email));
        editor.putString("phoneNumber", Utils.encrypt(phoneNumber));
        editor.putBoolean("onboarding", onboarding);
        editor.putBoolean("pushNotifications", pushNotifications);
        editor.commit();
        Intent intent = new Intent(activity.context, LoginActivity.class);
        intent.putExtra("timeout", timeoutAlert);
        activity.startActivity(intent);
        activity.finish();
    }
}
