package net.drarimex.bswh.activities;

import android.content.Context;

import common.ui.ToastHelper;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.CallbackCancelNice;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

/**
 * Response handler for the cancel request started in HistoryDetailActivity$1.
 */
public class HistoryDetailActivity$3 implements Callback<CallbackCancelNice> {
    public final HistoryDetailActivity detailActivity;

    public HistoryDetailActivity$3(HistoryDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void onFailure(Call<CallbackCancelNice> call, Throwable t) {
        Context context = detailActivity.context3;
        // The message depends on connectivity at the time of the failure: poor connectivity, or
        // the request could not be cancelled.
        if (!NetworkState.instance.connected) {
            ToastHelper.showResource(context, R.string.error_poor_connectivity);
        } else {
            ToastHelper.showText(detailActivity, Utils.getLocalizedString("RequestCannotBeCancelled", detailActivity.preferences));
        }
        detailActivity.loadingDialog.dismiss();
    }

    @Override
    public void onResponse(Call<CallbackCancelNice> call, Response<CallbackCancelNice> response) {
        // Success needs a body and a payload with no msg; a non-null msg counts as an error even
        // with a response.
        if (response.body() != null && response.body().getPayload() != null && response.body().getPayload().getMsg() == null) {
            if (detailActivity.history.getActionType().toLowerCase().equals("techbar")) {
                ToastHelper.showText(detailActivity, Utils.getLocalizedString("YourAppointmentNowCancelled", detailActivity.preferences));
            } else if (detailActivity.history.getActionType().toLowerCase().equals("callback")) {
                ToastHelper.showText(detailActivity, Utils.getLocalizedString("Yourservicerequestisnowcancelled", detailActivity.preferences));
            }
            // Closes the detail screen only after a successful cancel; on error the user stays
            // here and can retry.
            detailActivity.finish();
        } else {
            ToastHelper.showText(detailActivity, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", detailActivity.preferences));
        }
        int none = HistoryDetailActivity.NONE;
        detailActivity.loadingDialog.dismiss();
    }
}
