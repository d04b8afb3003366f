package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.ChatActivity;

/**
 * Listener explizit für die ChatActivity.
 */
public final class ChatActivityBackButtonListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final ChatActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public ChatActivityBackButtonListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Zurück zur vorigen Activity führen.
     */
    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
