/*
 * Hosts a web page in a WebView under a toolbar that shows a title, and wires back navigation,
 * downloads, a loading dialog and HTML file uploads. The caller sets url and title, and optionally
 * backDisabled, before the view is created; onViewCreated then configures the view and loads url.
 * A file input on the page starts a chain: onShowFileChooser stores the page's callback and asks
 * for permissions. onRequestPermissionsResult then opens an image chooser or cancels, and
 * onActivityResult turns the picked or captured image into a saved file whose Uri goes back
 * through deliverFileChooserResult. The page client shows the loading dialog at each page start,
 * and the chrome client hides it at full progress.
 */
package net.drarimex.bswh.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fragments.click.DownloadStartListener;
import app.fragments.click.WebBackClickListener;

import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.ui.customviews.CustomWebView;
import net.drarimex.bswh.utils.FileDownloader;
import net.drarimex.bswh.utils.ImagePicker;

public class WebViewFragment extends Fragment implements OnBackPressed{
    public MainActivity activity;

    /**
     * url and title are read once in onViewCreated, so they must be set before the view is
     * created; downloadUrl is read when a permission result with request code 102 arrives.
     */
    public String url, title, downloadUrl;
    /**
     * When true, back presses are never consumed by web history and are left to the caller.
     */
    public boolean backDisabled;
    public CustomWebView webView;
    /**
     * Set by onShowFileChooser and reset to null by deliverFileChooserResult, so only the latest
     * pending request is held.
     */
    public ValueCallback<Uri[]> fileChooserCallback; //web view callback to be resolved when file chooser dialog closes, either with a result or with blank (cancellation)

    public LoadingDialog loadingDialog;

    public WebViewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a MainActivity and throws ClassCastException otherwise;
        // it must run before the dialog below is built from activity.
        activity = (MainActivity) getActivity();

        loadingDialog = new LoadingDialog(activity);

        ((TextView) view.findViewById(R.id.toolbar_title)).setText(title);
        webView = view.findViewById(R.id.wb_fragment);

        view.findViewById(R.id.toolbar_back).setOnClickListener(new WebBackClickListener(this));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The handlers are attached before loadUrl, so the first page's start and progress events
        // already reach the loading dialog.
        webView.setDownloadListener(new DownloadStartListener(this));
        webView.setWebViewClient(new MyWebClient());
        webView.setWebChromeClient(new MyChromeClient());

        webView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the press was used to step back one page; false leaves the press
        // to the caller, for example after history was cleared on a redirect page.
        boolean canPop = !backDisabled && webView.canGoBack();

        if(canPop) webView.goBack();

        return canPop;
    }

    public class MyWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            loadingDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Clearing history on any URL containing "redirect" leaves that page as the oldest
            // entry, so canGoBack turns false and back leaves the fragment instead of returning
            // into the redirect.
            if(url.contains("redirect"))
                webView.clearHistory();
        }
    }

    public class MyChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Dismisses only at 100, pairing with the show in onPageStarted.
            if(newProgress == 100) loadingDialog.dismiss();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes ownership of filePathCallback, which must later receive a value
            // or null; the next step runs in onRequestPermissionsResult with request code 103.
            fileChooserCallback = filePathCallback;

            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);

            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaching this fragment, whatever its request code, resolves the pending
        // chooser callback, and the no-image case yields null, which the page sees as a cancelled
        // upload.
        Bitmap bitmap;
        Uri uri;

        //If file chooser was used for an image, the data field will be different from null. If the photo was taken with the camera, a non-empty photoFile indicates a successful take operation
        if(data != null && data.getData() != null) {
            bitmap = ImagePicker.getBitmapFromResult(this.activity, resultCode, data);
            uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, this.activity));

        } else if(ImagePicker.photoFile.length() > 0) {
            bitmap = ImagePicker.getCapturedBitmap(this.activity, true);
            uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, this.activity));

        } else uri = null;

        deliverFileChooserResult(uri);
    }

    /**
     * Wraps a single Uri in a one-element array, or passes null when there is none, then drops the
     * callback so the same request is not answered twice.
     */
    public final void deliverFileChooserResult(Uri uri) {
        Uri[] result = null;

        if(uri != null) result = new Uri[]{ uri };

        fileChooserCallback.onReceiveValue(result);
        fileChooserCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean result;
        String msg;

        if(requestCode == 103) {
            // CAMERA at index 0 must be granted; below Android Q the storage grant at index 1 is
            // also required. Example: {GRANTED, DENIED} fails on API 28 but passes on API 30.
            result = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)));
            msg = "Permissions are needed to upload files";

            if(result) startActivityForResult(ImagePicker.createChooserIntent(this.activity, true), 103);
            else {
                Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
                // Cancelling here releases the page's pending file input when permissions are
                // refused.
                deliverFileChooserResult(null);
            }

        } else if(requestCode == 102) {
            // From Android Q on this is true whatever the grant, so the download always proceeds
            // there.
            result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED));
            msg = "Permissions are needed to download files";

            if(result) new FileDownloader().download(this.activity, downloadUrl, false);
            else Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
