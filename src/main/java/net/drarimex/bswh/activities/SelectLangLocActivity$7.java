package net.drarimex.bswh.activities;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * Takes the activity but keeps no reference to it. Neither override does anything beyond reading
 * the message.
 */
public class SelectLangLocActivity$7 implements Callback<ResponseBody> {
    public SelectLangLocActivity$7(SelectLangLocActivity activity) {
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.getMessage();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }
}
