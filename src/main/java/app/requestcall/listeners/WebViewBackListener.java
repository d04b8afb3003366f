package app.requestcall.listeners;

import android.view.View;

import net.drarimex.bswh.activities.WebViewActivity;

/**
 * Listener explizit für die WebviewActivity.
 */
public final class WebViewBackListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final WebViewActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public WebViewBackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Zurück zur vorigen Activity führen.
     */
    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
