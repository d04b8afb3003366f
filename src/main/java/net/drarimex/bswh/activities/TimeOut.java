/*
 * Runs as a started service that logs the user out 900000 ms (fifteen minutes) after the service
 * is created. On expiry it calls the logout endpoint with the stored token and email. A successful
 * response wipes the BSWH preferences and restarts at LoginActivity with a timeout alert, and any
 * other outcome shows an error toast. onDestroy cancels the static timer.
 */
package net.drarimex.bswh.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;

import common.ui.ToastHelper;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.R;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class TimeOut extends Service{
    public SharedPreferences preferences;
    /**
     * Static, so it holds the timer of the most recently created instance.
     */
    public static CountDownTimer countDownTimer;
    public TimeOut(){ }

    @Override
    public IBinder onBind( Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getApplication().getApplicationContext().getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        // Total and interval are both 900000 ms, so onTick has nothing to do and only onFinish
        // matters. Only onCreate starts the timer, so further startService calls on a running
        // service do not restart it.
        countDownTimer = new CountDownTimer(900000L, 900000L) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                new RestClient().getApiService().logout("logOut", Utils.decrypt(preferences.getString("token", "")),
                                Utils.decrypt(preferences.getString("email", "")))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (response.isSuccessful()) {
                                    SharedPreferences.Editor prefsEditor = preferences.edit();
                                    // The alert text is read before clear() runs, while the
                                    // preferences it is looked up in still hold their data.
                                    String alert = Utils.getLocalizedString("timeoutalert", preferences);
                                    prefsEditor.clear().apply();

                                    Intent login = new Intent(getApplication().getApplicationContext(), LoginActivity.class);
                                    login.putExtra("timeout", alert);
                                    // NEW_TASK is needed to start an activity from a service
                                    // context, and CLEAR_TASK drops the activities left over from
                                    // the old session.
                                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(login);
                                }
                                else {
                                    getApplication().getApplicationContext();
                                    if (NetworkState.instance.connected)
                                        ToastHelper.showResource(getApplication().getApplicationContext(), R.string.error);
                                    else
                                        ToastHelper.showResource(getApplication().getApplicationContext(), R.string.error_poor_connectivity);
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                                getApplication().getApplicationContext();
                                if (NetworkState.instance.connected)
                                    ToastHelper.showResource(getApplication().getApplicationContext(), R.string.error);
                                else
                                    ToastHelper.showResource(getApplication().getApplicationContext(), R.string.error_poor_connectivity);
                            }
                        });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }
}
