package net.drarimex.bswh.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;

import app.network.api.client.ApiClient;
import common.feedback.ToastHelper;

import h.k0;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.R;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

/**
 * Logs the user out 15 minutes (900000 ms) after the service is created. The interval equals the
 * total time, and onTick is empty anyway.
 */
public class TimeOut extends Service{
    public SharedPreferences preferences;
    /**
     * This is static, so a second onCreate replaces the timer and onDestroy cancels only the
     * current one.
     */
    public static CountDownTimer countDownTimer;
    public TimeOut(){ }

    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getApplication().getApplicationContext().getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        countDownTimer = new CountDownTimer(900000L, 900000L) {
            @Override
            public void onTick(long et) { }
            @Override
            public void onFinish() {
                ApiClient.getService().logout("logOut", Utils.decrypt(preferences.getString("token", "")),
                                Utils.decrypt(preferences.getString("email", "")))
                        .b0(new f_2<k0>() {
                            @Override
                            public void b(d_2<k0> call, a0<k0> response) {
                                if (response.a()) {
                                    SharedPreferences.Editor prefsEditor = preferences.edit();
                                    // The localized alert is read before clear() because the
                                    // lookup reads from the same preferences.
                                    String alert = Utils.getLocalizedString("timeoutalert", preferences);
                                    prefsEditor.clear().apply();

                                    Intent login = new Intent(getApplication().getApplicationContext(), LoginActivity.class);
                                    login.putExtra("timeout", alert);
                                    // NEW_TASK is needed to start an activity from a Service
                                    // context, and CLEAR_TASK drops the existing back stack.
                                    login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(login);
                                }
                                else {
                                    getApplication().getApplicationContext();
                                    if (NetworkState.instance.connected)
                                        ToastHelper.showToast(getApplication().getApplicationContext(), R.string.error);
                                    else
                                        ToastHelper.showToast(getApplication().getApplicationContext(), R.string.error_poor_connectivity);
                                }
                            }

                            @Override
                            public void a(d_2<k0> call, Throwable throwable) {
                                getApplication().getApplicationContext();
                                if (NetworkState.instance.connected)
                                    ToastHelper.showToast(getApplication().getApplicationContext(), R.string.error);
                                else
                                    ToastHelper.showToast(getApplication().getApplicationContext(), R.string.error_poor_connectivity);
                            }
                        });
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the logout from firing after the service is gone.
        countDownTimer.cancel();
    }
}
