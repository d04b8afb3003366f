/*
 * Queues a download of a URL through the system DownloadManager into the app's external downloads
 * folder, and shows a notification and a toast. When asked, it also registers a one-shot
 * completion receiver that opens the finished file with an ACTION_VIEW intent. The receiver and
 * the download share the downloadId field. That field is set by enqueue after the receiver is
 * registered, and the receiver checks every completion broadcast against it.
 */
package net.drarimex.bswh.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class FileDownloader {

    public long downloadId;

    public void download(final Context context, String url, boolean openOnComplete){
        String[] urlSplit = url.split("/");
        String fileName = "default.pdf";

        // The name is the last path segment with any query cut off, so
        // .../files/report.pdf?token=1 gives report.pdf. The fallback name stays only when split
        // leaves nothing, as for a URL made of slashes alone.
        if (urlSplit.length > 0)
            fileName = urlSplit[urlSplit.length - 1].replace("?", "/").split("/")[0];

        File targetFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileName)
                .setDescription("Downloading")
                .setDestinationUri(Uri.fromFile(targetFile));

        if (openOnComplete) {
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                    // Completion broadcasts for other downloads carry other ids (or -1 if the
                    // extra is missing) and are ignored. On a match the receiver unregisters
                    // itself, so it acts once.
                    if (FileDownloader.this.downloadId == downloadId){
                        context.unregisterReceiver(this);
                        try {
                            Uri downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
                            context.startActivity(new Intent(Intent.ACTION_VIEW, downloadUri));
                        }catch (Exception ex){}
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        downloadId = downloadManager.enqueue(request);

        Toast.makeText(context, "Document is downloading...", Toast.LENGTH_LONG).show();
    }
}
