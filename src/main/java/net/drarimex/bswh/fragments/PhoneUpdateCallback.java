/*
 * Handles the reply to a phone-number update made from SettingsFragment. On a 2xx response it
 * stores phoneNumber, passed through Utils.encrypt, under "phoneNumber" in the fragment's prefs,
 * and shows phoneText in the fragment's phone view; the stored and shown strings are separate
 * arguments and need not match. An error status shows a generic error toast, and a transport
 * failure shows a toast chosen by connectivity.
 */
package net.drarimex.bswh.fragments;

import common.ui.ToastHelper;

import okhttp3.ResponseBody;

import net.drarimex.bswh.R;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneUpdateCallback implements Callback<ResponseBody> {
    public final String phoneNumber;
    public final SettingsFragment fragment;
    public final String phoneText;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // onResponse runs for any HTTP status; only an accepted number is stored and shown.
        if (!response.isSuccessful()) {
            ToastHelper.showResource(fragment.context, R.string.error);
            return;
        }
        // apply writes to disk in the background, but later reads of prefs in this process see the
        // new value at once.
        fragment.prefs.edit().putString("phoneNumber", Utils.encrypt(this.phoneNumber)).apply();
        System.out.println("caca" + this.phoneNumber);
        fragment.phoneView.setText(phoneText);
    }

    public PhoneUpdateCallback(SettingsFragment fragment, String phoneNumber, String phoneText) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
        this.phoneText = phoneText;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (NetworkState.instance.connected) {
            ToastHelper.showResource(fragment.context, R.string.error);
        } else {
            ToastHelper.showResource(fragment.context, R.string.error_poor_connectivity);
        }
    }
}
