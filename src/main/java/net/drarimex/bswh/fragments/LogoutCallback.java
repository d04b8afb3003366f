/*
 * Handles the server's answer to a logout request. On a 2xx response it wipes the fragment's
 * shared preferences and writes back a few values captured when the callback was built, plus the
 * current fingerprint flag. It then opens LoginActivity and finishes the host activity. An error
 * status or a transport failure leaves prefs untouched and shows a toast whose text depends on
 * NetworkState.instance.connected.
 */
package net.drarimex.bswh.fragments;

import android.content.Intent;
import android.content.SharedPreferences;

import common.ui.ToastHelper;

import okhttp3.ResponseBody;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.LoginActivity;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutCallback implements Callback<ResponseBody> {
    public final SettingsFragment settingsFragment;
    public final String token;
    public final String email;
    public final String phoneNumber;
    public final boolean onboarding;
    public final boolean pushEnabled;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            // clear the session but keep the values that survive a logout
            SharedPreferences.Editor editor = settingsFragment.prefs.edit();
            // Read before the clear, which would drop it; the fingerprint flag is the only kept
            // value taken from prefs rather than from the constructor.
            boolean switchState = settingsFragment.prefs.getBoolean("fingerprint", false);
            editor.clear();
            // commit applies the clear synchronously, so the puts below form a separate batch
            // written on top of the emptied preferences.
            editor.commit();
            // The token is restored under "token_copy" only; the "token" key that
            // SettingsFragment's API calls read stays cleared.
            editor.putString("token_copy", Utils.encrypt(this.token))
                    .putString("email", Utils.encrypt(this.email))
                    .putString("phoneNumber", Utils.encrypt(this.phoneNumber))
                    .putBoolean("onboarding", this.onboarding)
                    .putBoolean("fingerprint", switchState)
                    .putBoolean("pushNotifications", this.pushEnabled)
                    .apply();

            settingsFragment.startActivity(new Intent(settingsFragment.context, LoginActivity.class));
            // Finishing the host activity keeps the settings screen from sitting behind the login
            // screen.
            settingsFragment.getActivity().finish();
        } else {
            // Reached for a non-2xx status; the toast text is chosen by connectivity, as in
            // onFailure.
            if(NetworkState.instance.connected) {
                ToastHelper.showResource(settingsFragment.context, R.string.error);
            } else {
                ToastHelper.showResource(settingsFragment.context, R.string.error_poor_connectivity);
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (NetworkState.instance.connected) {
            ToastHelper.showResource(settingsFragment.context, R.string.error);
        } else {
            ToastHelper.showResource(settingsFragment.context, R.string.error_poor_connectivity);
        }
    }

    public LogoutCallback(SettingsFragment settingsFragment, String token, String email, String phoneNumber, boolean onboarding, boolean pushEnabled) {
        this.settingsFragment = settingsFragment;
        this.token = token;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.onboarding = onboarding;
        this.pushEnabled = pushEnabled;
    }
}
