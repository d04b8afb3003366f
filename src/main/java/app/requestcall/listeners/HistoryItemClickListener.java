package app.requestcall.listeners;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.drarimex.bswh.activities.HistoryActivity;
import net.drarimex.bswh.activities.HistoryDetailActivity;
import net.drarimex.bswh.model.History;

/**
 * Listener explizit für die HistoryActivity
 */
public final class HistoryItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final HistoryActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public HistoryItemClickListener(HistoryActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss die History Detailansicht zu dem bestimmten (angeklickten) Request Call öffnen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity.activity, HistoryDetailActivity.class);

        History history = activity.historyList.get(position);

        Bundle data = new Bundle();
        data.putSerializable("history", history);
        intent.putExtras(data);

        activity.startActivity(intent);
    }
}
