package app.requestcall.listeners;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import androidx.core.app.ActivityCompat;

import net.drarimex.bswh.activities.WebViewActivity;

/**
 * Listener explizit für die WebviewActivity.
 */
public final class WebViewDownloadListener implements DownloadListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final WebViewActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public WebViewDownloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss PDFs in einer passenden App öffnen, sonst die Speicher-Berechtigung anfragen.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        activity.downloadUrl = url;

        if (url.toLowerCase().contains(".pdf")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(activity.downloadUrl), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            }
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
        }
    }
}
