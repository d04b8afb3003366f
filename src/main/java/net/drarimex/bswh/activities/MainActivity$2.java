package net.drarimex.bswh.activities;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Callback for the push token update; neither outcome changes any state or informs the user.
 */
public class MainActivity$2 implements Callback<ResponseBody> {
    public MainActivity$2(MainActivity activity) {
    }

    @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
        String message = "update push token failed reason : " + t.getCause();
    }
    @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }
}
