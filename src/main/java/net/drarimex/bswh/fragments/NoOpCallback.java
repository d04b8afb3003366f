package net.drarimex.bswh.fragments;

import h.k0;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ignores both the response and any failure. The fragment argument is not kept.
 */
public class NoOpCallback implements Callback<k0> {
    public NoOpCallback(SettingsFragment fragment) {
    }

    @Override
    public void onResponse(Call<k0> call, Response<k0> response) {
        // do nothing
    }
    @Override
    public void onFailure(Call<k0> call, Throwable t) {
        // do nothing
    }
}
