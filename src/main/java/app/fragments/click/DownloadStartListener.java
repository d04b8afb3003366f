/*
 * Handles downloads started in the web page. PDF links are first offered to an external viewer.
 * Other files, and PDFs with no app to view them, lead to a storage-write permission request with
 * code 102.
 */
package app.fragments.click;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import net.drarimex.bswh.fragments.WebViewFragment;

public final class DownloadStartListener implements DownloadListener {
   public final WebViewFragment fragment;

   public DownloadStartListener(WebViewFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      WebViewFragment fragment = this.fragment;
      // The URL is kept on the fragment so code that runs after the permission request can still
      // reach it.
      fragment.downloadUrl = url;
      if (url.toLowerCase().contains(".pdf")) {
         try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(fragment.downloadUrl), "application/pdf");
            // NEW_TASK starts the viewer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(intent);
         } catch (ActivityNotFoundException e) {
            // No PDF viewer: ask for storage access to download instead
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            fragment.requestPermissions(permissions, 102);
         }
      } else {
         // Non-PDF downloads go straight to the same permission request, using the same code 102.
         String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
         fragment.requestPermissions(permissions, 102);
      }

   }
}
