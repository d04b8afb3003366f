/*
 * Retrofit callback that ignores both the response and any failure; the SettingsFragment passed to
 * its constructor is not kept.
 */
package net.drarimex.bswh.fragments;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoOpCallback implements Callback<ResponseBody> {
    public NoOpCallback(SettingsFragment fragment) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // do nothing
    }
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // do nothing
    }
}
