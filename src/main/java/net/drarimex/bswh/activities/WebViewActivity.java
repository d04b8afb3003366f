/*
 * Shows a web page, or raw HTML passed in the launching intent, inside a CustomWebView, with an
 * optional toolbar and a loading dialog shown until the page loads. The MyBrowser client loads
 * each navigation itself after rewriting http to https. When the cookies for an Auth.aspx URL hold
 * both email and token2, it sets result code 1 with those values and finishes. ChromeBrowser
 * stores the page's file chooser callback and asks for camera and storage permissions.
 * onRequestPermissionsResult then opens the image picker, and onActivityResult saves the chosen
 * image and hands it back through deliverFileResult.
 */
package net.drarimex.bswh.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.requestcall.listeners.WebPermissionGrantRunnable;
import app.requestcall.listeners.WebViewBackListener;
import app.requestcall.listeners.WebViewDownloadListener;

import net.drarimex.bswh.R;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.ui.customviews.CustomWebView;
import net.drarimex.bswh.utils.FileDownloader;
import net.drarimex.bswh.utils.ImagePicker;

public class WebViewActivity extends AppCompatActivity {

    /**
     * Set by onShowFileChooser and answered once by deliverFileResult, which then clears it.
     */
    public ValueCallback<Uri[]> fileUploadCallback;
    public Context context;
    public LoadingDialog loadingDialog;
    public CustomWebView webView;
    /**
     * URL to load, or the HTML itself when the raw extra is present; its host also decides page
     * permission requests.
     */
    public String link;
    public String downloadUrl;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri resultUri = null;
        // A returned data URI means a picked image; otherwise a non-empty photoFile means the
        // camera wrote a capture. Either way the bitmap is saved again and its file URI is
        // delivered. With neither, the page receives null.
        if (requestCode == 2889) {
            if (data != null && data.getData() != null) {
                Bitmap scaledBitmap = ImagePicker.getBitmapFromResult(this.context, resultCode, data);
                resultUri = Uri.fromFile(ImagePicker.saveBitmap(scaledBitmap, this.context));
            } else if (ImagePicker.photoFile.length() > 0) {
                Bitmap scaledBitmap = ImagePicker.getCapturedBitmap(this.context, true);
                resultUri = Uri.fromFile(ImagePicker.saveBitmap(scaledBitmap, this.context));
            }
            deliverFileResult(resultUri);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the web view's history first, so a multi-page flow unwinds page by page
        // before the activity's own back handling runs.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // No page history left in the web view
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isRaw depends only on whether the raw extra exists, not on its value.
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        link = intent.getStringExtra("link");
        context = this;
        loadingDialog = new LoadingDialog(context);
        boolean isToolbarNeeded = intent.getBooleanExtra("toolbar", false);
        boolean isRaw = intent.getStringExtra("raw") != null;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.genwebview);
        // Cookies are cleared only for the SSO screen, so the email and token2 cookies that
        // MyBrowser looks for are the ones set during this sign-in.
        if (title != null && title.equals("Single Sign On authentication")) {
            //Remove cached data from cookies
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (isToolbarNeeded) {
            String toolbarTitle = intent.getStringExtra("toolbar_title");
            toolbar.setVisibility(View.VISIBLE);
            TextView toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitleView.setText(toolbarTitle);
        }

        findViewById(R.id.toolbar_back).setOnClickListener(new WebViewBackListener(this));

        webView.setWebViewClient(new MyBrowser());
        webView.setWebChromeClient(new ChromeBrowser());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setDownloadListener(new WebViewDownloadListener(this));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Dismissed by onPageFinished or by progress reaching 100, whichever comes first.
        loadingDialog.show();
        if (isRaw) {
            webView.loadData(link, "text/html; charset=utf-8", "UTF-8");
        } else {
            webView.loadUrl(link);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String message = "";
        // The upload needs the camera grant in slot 0. From Android Q on that alone is enough,
        // while earlier versions also need the storage grant in slot 1. Any refusal answers the
        // pending file callback with null.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Intent chooserIntent = ImagePicker.createChooserIntent(this.context, true);
                    startActivityForResult(chooserIntent, 2889);
                } else {
                    message = "Permissions are needed to upload files";
                }
            } else {
                message = "Permissions are needed to upload files";
            }
            if (!message.equals("")) deliverFileResult(null);
        } else if (requestCode == 102) {
            // From Android Q on the download starts without checking the grant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                FileDownloader downloader = new FileDownloader();
                downloader.download(this.context, downloadUrl, false);
            } else {
                message = "Permissions are needed to download files";
            }
        }

        if (!message.equals("")) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wraps the URI in a one-element array, or passes null when there is no file, then clears the
     * callback so it is answered only once.
     */
    public final void deliverFileResult(Uri fileUri) {
        Uri[] result = new Uri[]{fileUri};
        if (fileUri == null) result = null;
        fileUploadCallback.onReceiveValue(result);
        fileUploadCallback = null;
    }

    public class MyBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // A cookie string "a=1; email=x; token2=y" gives email x and token2 y.
            String url = request.getUrl().toString();
            final String email = getCookieValue(url, "email");
            final String ssoToken = getCookieValue(url, "token2");

            // The redirection from SSO is made to this URL with valid values for email and ssoToken
            // so we check against it, close the WebView and return the email and ssoToken
            // back to the caller
            if (email != null && ssoToken != null && !(email.isEmpty()) && !(ssoToken.isEmpty())
                    && url.contains("/Auth.aspx") && !url.contains("/sso/SAMLAuthRequest.aspx")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                bundle.putString("token2", ssoToken);
                intent.putExtras(bundle);
                setResult(1, intent);
                finish();
            }

            // Always load the URL over HTTPS
            url = url.replace("http://", "https://");
            // Returning true means the WebView does not load the original request itself; only the
            // rewritten URL is loaded here.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        /**
         * Splits the cookie header on semicolons and trims each entry. When a key appears twice,
         * the last match wins. Null is returned when there is no cookie or no match, and "token2="
         * yields an empty string, which the caller rejects.
         */
        public String getCookieValue(final String url, final String keyName) {
            final String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                final String[] cookies = cookie.split(";");
                String cookieValue = null;
                for (String value : cookies) {
                    if (value.trim().startsWith(keyName + "=")) {
                        cookieValue = value.trim().substring(keyName.length() + 1);
                    }
                }
                return cookieValue;
            }
            return null;
        }
    }

    public class ChromeBrowser extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            if (progress == 100) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView that the chooser is handled here and the callback
            // will be answered later.
            fileUploadCallback = filePathCallback;
            ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);

            return true;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Only the site this screen was opened for may use the camera or microphone
            String host = Uri.parse(link).getHost();
            // Compares the request origin's host with the launch link's host; a link without a
            // host denies every request.
            if (host != null && host.equals(request.getOrigin().getHost())) {
                runOnUiThread(new WebPermissionGrantRunnable(request));
            } else {
                request.deny();
            }
        }
    }
}
