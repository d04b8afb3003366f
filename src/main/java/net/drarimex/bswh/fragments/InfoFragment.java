/*
 * Shows a web view with three tabs, Info, Incidents and Maintenance. Each tab loads a remote page
 * whose query carries the user's email, token, organization and location. loadTab styles the three
 * buttons, shows a loading dialog and starts the load; the web view client dismisses the dialog
 * when a page finishes. The view first opens on tab 1, and each button gets a click listener built
 * with this fragment.
 */
package net.drarimex.bswh.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fragments.click.InfoFirstTabListener;
import app.fragments.click.InfoSecondTabListener;
import app.fragments.click.InfoThirdTabListener;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.ui.LoadingDialog;
import net.drarimex.bswh.ui.customviews.CustomWebView;
import net.drarimex.bswh.utils.Utils;

public class InfoFragment extends Fragment {

    public CustomWebView wb_info;
    public SharedPreferences prefs;
    public Button infoButton;
    public Button maintenanceButton;
    public Button incidentsButton;
    /**
     * Created in onViewCreated; loadTab shows it, so loadTab must not run before the view exists.
     */
    public LoadingDialog loadingDialog;
    public Activity activity;

    public InfoFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here because onViewCreated uses it for the dialog and the preferences.
        this.activity = getActivity();
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDialog = new LoadingDialog(activity);

        this.prefs = this.activity.getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        wb_info = view.findViewById(R.id.wb_info);
        ((TextView) view.findViewById(R.id.tv_info_title)).setText(Utils.getLocalizedString("News", this.prefs));
        ((TextView) view.findViewById(R.id.tv_info_description)).setText(Utils.getLocalizedString("Multiplehelpchannelsatfingertips", this.prefs));
        infoButton = view.findViewById(R.id.bt_info);
        infoButton.setText(Utils.getLocalizedString("Info", this.prefs));
        incidentsButton = view.findViewById(R.id.bt_incidents);
        incidentsButton.setText(Utils.getLocalizedString("Incidents", this.prefs));
        maintenanceButton = view.findViewById(R.id.bt_maintenance);
        maintenanceButton.setText(Utils.getLocalizedString("Maintenance", this.prefs));

        // JavaScript and DOM storage are on for the loaded pages. The wide viewport and overview
        // mode let a page laid out for a wide screen fit the view's width.
        wb_info.getSettings().setJavaScriptEnabled(true);
        wb_info.getSettings().setLoadWithOverviewMode(true);
        wb_info.getSettings().setUseWideViewPort(true);
        wb_info.getSettings().setDomStorageEnabled(true);
        wb_info.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog that loadTab showed once the page finishes loading.
                loadingDialog.dismiss();
            }
        });
        wb_info.setWebChromeClient(new WebChromeClient());

        loadingDialog.show();
        // Tab 1, Info, is the tab selected when the view opens.
        loadTab(1);

        infoButton.setOnClickListener(new InfoFirstTabListener(this));
        incidentsButton.setOnClickListener(new InfoSecondTabListener(this));
        maintenanceButton.setOnClickListener(new InfoThirdTabListener(this));
    }

    /**
     * Codes 1 to 3 select Info, Incidents and Maintenance; any other code changes no button and
     * loads no page. In the query, Uri.encode keeps "@" in the email, so "a b@x" becomes
     * "a%20b@x", while a location "New York" becomes "New%20York" by plain replacement.
     */
    public final void loadTab(int code) {
        loadingDialog.show();
        // Email comes first, directly after the mail parameter of each URL. Token, organization
        // and location follow as extra query parameters. Email and token are URL-encoded; only
        // spaces in organization and location are encoded.
        final String param = Uri.encode(Utils.decrypt(this.prefs.getString("email", "")), "@")
                + "&token=" + Uri.encode(Utils.decrypt(this.prefs.getString("token", "")))
                + "&organization=" + App.instance.appName.replace(" ", "%20")
                + "&location=" + Utils.decrypt(this.prefs.getString("location", "")).replace(" ", "%20");

        if (code == 1) {
            // Each branch marks exactly one button active, so the style always shows the current
            // tab.
            setTabStyle(infoButton, true);
            setTabStyle(incidentsButton, false);
            setTabStyle(maintenanceButton, false);
            wb_info.loadUrl("https://helpportal.example/views/out/index.html?page=info&userMail=" + param);
        } else if (code == 2) {
            setTabStyle(infoButton, false);
            setTabStyle(incidentsButton, true);
            setTabStyle(maintenanceButton, false);
            wb_info.loadUrl("https://ticketing.example/ess?id=critical_incidents&table=incident&email=" + param);
        } else if (code == 3) {
            setTabStyle(infoButton, false);
            setTabStyle(incidentsButton, false);
            setTabStyle(maintenanceButton, true);
            wb_info.loadUrl("https://ticketing.example/ess?id=maintenance_breaks&table=cmn_schedule_span&email=" + param);
        }
    }

    /**
     * The background is set to the primary colour whatever the state; only the text colour marks
     * the active tab, dark grey against white. Passing null as the theme resolves the colour
     * without theme attributes.
     */
    public final void setTabStyle(Button button, boolean active) {
        button.setBackgroundColor(App.instance.getResources().getColor(R.color.colorPrimary, null));
        button.setTextColor(active ? Color.DKGRAY : Color.WHITE);
    }

}
