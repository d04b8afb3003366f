/*
 * Shows a support e-mail web page in a WebView and serves the page's file uploads from the camera
 * or gallery. When the page asks for a file, onShowFileChooser stores its callback and requests
 * the camera and storage permissions with request code 1. If they are granted, an ImagePicker
 * chooser starts with code 1. onActivityResult turns the photo or the gallery pick into a saved
 * file URI and deliverUploadResult hands it to the page. A denial delivers null instead, and the
 * loading dialog shown before loadUrl closes once a page finishes.
 */
package net.drarimex.bswh.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.requestcall.listeners.EmailBackListener;

import androidx.core.app.ActivityCompat;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.ui.customviews.CustomWebView;
import net.drarimex.bswh.utils.ImagePicker;
import net.drarimex.bswh.utils.Utils;

public class EmailActivity extends CheckTokenActivity {
    public static final int DEFAULT_ZERO = 0;
    public CustomWebView webView;
    public SharedPreferences prefs;
    /**
     * Holds this activity so the anonymous WebView clients, where this means the client, can reach
     * it.
     */
    public EmailActivity activity;
    /**
     * The page's pending upload callback; it is set by onShowFileChooser and cleared by
     * deliverUploadResult after each request.
     */
    public ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        prefs = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        activity = this;
        webView = findViewById(R.id.wb_email);
        findViewById(R.id.toolbar_back).setOnClickListener(new EmailBackListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished load, so later navigations inside the page also close
                // the dialog.
                loadingDialog.dismiss();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                activity.filePathCallback = filePathCallback;

                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);

                // Returning true tells the WebView this code takes over the chooser and will
                // answer through the stored callback.
                return true;
            }
        });

        // Email and token are kept encrypted in preferences and are decrypted (and URL-encoded)
        // only to build this URL.
        String userMail = Utils.decrypt(prefs.getString("email", ""));
        String token = Utils.decrypt(prefs.getString("token", ""));
        String clientName = App.instance.appName;
        // The e-mail is encoded with "@" kept literal, the token fully encoded, and the
        // organization appended as it is.
        String url = "https://support.example/views/out/index.html?page=email&userMail=" + Uri.encode(userMail, "@") + "&token=" + Uri.encode(token) + "&organization=";
        url += clientName;
        loadingDialog.show();
        webView.loadUrl(url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // from Android 10 on, only the camera permission has to be granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || grantResults.length == 2 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                startActivityForResult(ImagePicker.createChooserIntent(activity, true), 1);
            }
            else {
                Toast.makeText(this, "Permissions are needed to upload files", Toast.LENGTH_LONG).show();
                // Delivering null ends the page's pending upload with no file, so the page can ask
                // again later.
                deliverUploadResult(null);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Bitmap bitmap;
            Uri uri = null;

            // if camera
            if (data == null || data.getData() == null)
                if (ImagePicker.photoFile.length() > 0) {
                    bitmap = ImagePicker.getCapturedBitmap(activity, true);
                    uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, activity));
                }
                else
                    uri = null;
            else { // else if gallery
                // A gallery pick is decoded and saved again as well, so the page always receives a
                // local file URI.
                bitmap = ImagePicker.getBitmapFromResult(activity, resultCode, data);
                uri = Uri.fromFile(ImagePicker.saveBitmap(bitmap, activity));
            }

            // hand the picked file (or null) back to the web page
            deliverUploadResult(uri);
        }
    }

    public final void deliverUploadResult(Uri result) {
        // A single URI is wrapped in a one-element array; null is passed through unchanged as no
        // selection.
        filePathCallback.onReceiveValue(result != null ? new Uri[] {result} : null);
        // Clearing it makes each chooser request answered once; the method needs a callback stored
        // by onShowFileChooser.
        filePathCallback = null;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        // Back always returns to MainActivity rather than going back inside the web page.
        finish();
    }
}
