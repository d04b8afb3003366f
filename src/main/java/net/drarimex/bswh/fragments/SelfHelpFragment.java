/*
 * Shows the self-help page in a WebView. When the view is created, it looks up the home tab named
 * "KB-BSWH" in App.instance.homeTabs and fills the placeholders in its link from the stored email
 * and token. It sets the localized title and description texts and loads the link with JavaScript
 * and DOM storage enabled. A loading dialog is shown before the load and dismissed when a page
 * finishes, and back presses walk the WebView history first.
 */
package net.drarimex.bswh.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.model.HomeTab;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.utils.Utils;

public class SelfHelpFragment extends Fragment implements OnBackPressed {

    public Context context;
    public FragmentActivity activity;
    public TextView titleView, descriptionView;
    public SharedPreferences prefs;
    public LoadingDialog loadingDialog;
    public WebView webView;
    /**
     * Stays "" when no home tab has the expected name, and that empty string is what gets loaded.
     */
    public String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        context = activity.getApplicationContext();
        loadingDialog = new LoadingDialog(activity);
        // Same "BSWH" preferences file that SettingsFragment reads and writes.
        prefs = context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);

        // build the self-help link from the matching home tab
        for (HomeTab tile : App.instance.homeTabs) {
            // There is no break, so if several tabs share the name, the last one's link is used.
            if (tile.getName().equals("KB-BSWH")) {
                // Every {email} and {token} in the link is replaced with the decrypted stored
                // value, URL-encoded. Missing preferences decrypt from "".
                url = tile.getLink()
                        .replace("{email}", Uri.encode(Utils.decrypt(prefs.getString("email", "")), "@"))
                        .replace("{token}", Uri.encode(Utils.decrypt(prefs.getString("token", ""))));
            }
        }

        titleView = view.findViewById(R.id.tv_selfhelp_title);
        titleView.setText(Utils.getLocalizedString("Self-Help", prefs));
        descriptionView = view.findViewById(R.id.tv_selfhelp_description);
        descriptionView.setText(Utils.getLocalizedString("Multiplehelpchannelsatfingertips", prefs));

        webView = view.findViewById(R.id.wv_selfhelp);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // onPageFinished also runs for pages reached later by navigation, not only for the first
        // load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        loadingDialog.show();
        webView.loadUrl(url);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the WebView went back a page, so the caller handles the press
        // itself when there is no history.
        boolean canGoBack = webView.canGoBack();
        if(canGoBack)
            webView.goBack();
        return canGoBack;
    }
}
