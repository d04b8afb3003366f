/*
 * Shows the user's ticket status page in a web view, with the loading dialog covering the wait
 * until the page finishes loading. onCreate also sends an "AddLogActions" entry tagged "Ticket
 * Status" and ignores its outcome. Back moves through the web view's history first, then returns
 * to MainActivity.
 */
package net.drarimex.bswh.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.requestcall.listeners.ViewAllBackListener;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.ui.customviews.CustomWebView;
import net.drarimex.bswh.utils.Utils;

public class ViewAllActivity extends CheckTokenActivity {
    public static final int defaultCode = 0;
    public CustomWebView webView;
    public SharedPreferences preferences;
    public TextView titleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all);
        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        webView = findViewById(R.id.wb_view_all);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(Utils.getLocalizedString("Status", preferences));
        findViewById(R.id.toolbar_back).setOnClickListener(new ViewAllBackListener(this));
        loadingDialog.show();

        // The email is percent-encoded with '@' left as is. The token is encoded fully, so
        // characters such as '&' or '=' in it cannot break the query string.
        String url = "https://portal.example/servicenow/views/client/listTickets.html?user=" +
                Uri.encode(Utils.decrypt(preferences.getString("email", "")), "@") + "&token=" +
                Uri.encode(Utils.decrypt(preferences.getString("token", "")));
        webView.getSettings().setJavaScriptEnabled(true);
        // onPageFinished also fires for later navigations inside the view, so the dialog is
        // dismissed again each time.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        webView.loadUrl(url);
        ApiService apiService = new RestClient().getApiService();
        Call<ResponseBody> call = apiService.addLogActions("AddLogActions", "",
                Utils.decrypt(preferences.getString("email", "")), App.instance.appName, Utils.decrypt(preferences.getString("location", "")),
                Utils.decrypt(preferences.getString("token", "")), Utils.decrypt(preferences.getString("phoneNumber", "")),
                "Ticket Status", App.instance.appVersion, App.instance.osName, App.instance.osVersion);
        // Both callbacks are empty, so the log request's success or failure has no effect on the
        // screen.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) { }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else {
            // Once the web view has no history left, this starts a new MainActivity and finishes
            // this one instead of the default back behaviour.
            startActivity(new Intent(ViewAllActivity.this, MainActivity.class));
            finish();
        }
    }
}
