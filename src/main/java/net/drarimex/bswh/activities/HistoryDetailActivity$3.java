package net.drarimex.bswh.activities;

import android.content.Context;

import c.f.n;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.CallbackCancelNice;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

/**
 * Response handler for the cancel request started in HistoryDetailActivity$1.
 */
public class HistoryDetailActivity$3 implements f_2<CallbackCancelNice> {
    public final HistoryDetailActivity detailActivity;

    public HistoryDetailActivity$3(HistoryDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void a(d_2<CallbackCancelNice> call, Throwable t) {
        Context context = detailActivity.context3;
        // The message depends on connectivity at the time of the failure: poor connectivity, or
        // the request could not be cancelled.
        if (!NetworkState.instance.isConnected) {
            n.y(context, R.string.error_poor_connectivity);
        } else {
            n.z(detailActivity, Utils.getLocalizedString("RequestCannotBeCancelled", detailActivity.preferences));
        }
        detailActivity.loadingDialog.dismiss();
    }

    @Override
    public void b(d_2<CallbackCancelNice> call, a0<CallbackCancelNice> response) {
        // Success needs a body and a payload with no msg; a non-null msg counts as an error even
        // with a response.
        if (response.b != null && response.b.getPayload() != null && response.b.getPayload().getMsg() == null) {
            if (detailActivity.history.getActionType().toLowerCase().equals("techbar")) {
                n.z(detailActivity, Utils.getLocalizedString("YourAppointmentNowCancelled", detailActivity.preferences));
            } else if (detailActivity.history.getActionType().toLowerCase().equals("callback")) {
                n.z(detailActivity, Utils.getLocalizedString("Yourservicerequestisnowcancelled", detailActivity.preferences));
            }
            // Closes the detail screen only after a successful cancel; on error the user stays
            // here and can retry.
            detailActivity.finish();
        } else {
            n.z(detailActivity, Utils.getLocalizedString("Anerroroccurredpleasetryagainlater", detailActivity.preferences));
        }
        int none = HistoryDetailActivity.NONE;
        detailActivity.loadingDialog.dismiss();
    }
}
