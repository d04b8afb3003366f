package net.drarimex.bswh.activities;

import android.content.Intent;
import android.view.View;

import net.drarimex.bswh.utils.Utils;

/**
 * Reschedule handler; only callbacks open RequestCallActivity, so for any other type a click does
 * nothing.
 */
public class HistoryDetailActivity$2 implements View.OnClickListener {
    public final HistoryDetailActivity detailActivity;

    public HistoryDetailActivity$2(HistoryDetailActivity detailActivity) {
        this.detailActivity = detailActivity;
    }

    @Override
    public void onClick(View view) {
        if (detailActivity.history.getActionType().toLowerCase().equals("callback")) {
            detailActivity.rescheduleButton.setText(Utils.getLocalizedString("Reschedule", detailActivity.preferences));
            Intent intent = new Intent(detailActivity.activity, RequestCallActivity.class);
            intent.putExtra("history", detailActivity.history);
            // The target screen receives both the entry and its original action type.
            intent.putExtra("serviceType", detailActivity.history.getActionType());
            detailActivity.startActivity(intent);
        }
    }
}
