/*
 * Hosts the main screen, a bottom navigation bar whose tabs each put a new fragment into
 * home_content and report the switch to the server through a fire-and-forget log call. On creation
 * it registers for the push token and acts on any push notification left in App.instance. It then
 * opens the first tab and may show a message bar. Back presses lead from other tabs to the Contact
 * tab and from Contact out of the activity. A FILE notification that lacks the storage permission
 * stays pending until onRequestPermissionsResult reports it granted and runs the handler again.
 */
package net.drarimex.bswh.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import common.ui.ToastHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.requestcall.listeners.MainHideClickListener;
import app.requestcall.listeners.PushTokenSuccessListener;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.CheckTokenActivity;
import net.drarimex.bswh.fragments.ContactFragment;
import net.drarimex.bswh.fragments.InfoFragment;
import net.drarimex.bswh.fragments.OnBackPressed;
import net.drarimex.bswh.fragments.SelfHelpFragment;
import net.drarimex.bswh.fragments.SettingsFragment;
import net.drarimex.bswh.notification.PushNotification;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.FileDownloader;
import net.drarimex.bswh.utils.Utils;

public class MainActivity extends CheckTokenActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    public BottomNavigationView bottomNavigation;
    public TextView toastTitle;
    public ImageView closeToastIcon;
    public FrameLayout toastLayout;
    /**
     * Fragment last put into home_content; onBackPressed decides from its type what a back press
     * does.
     */
    public Fragment currentFragment;
    /**
     * Assigned in onCreate after handlePushNotification has run, so that method fetches the
     * preferences itself.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The push token is fetched asynchronously; PushTokenSuccessListener receives the result
        // together with this activity.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenSuccessListener(this));

        // Runs before the views are looked up; its branches only start activities, request a
        // permission or show a toast, so they need none of the fields set below.
        handlePushNotification();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        FirebaseAnalytics.getInstance(this);

        bottomNavigation = findViewById(R.id.bottomNavigationBar);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        toastTitle = findViewById(R.id.tv_toast_title);
        closeToastIcon = findViewById(R.id.iv_close_toast);
        toastLayout = findViewById(R.id.toast_layout);

        // Needs both preferences and bottomNavigation, so it must follow their assignment.
        updateMenuTitles();
        closeToastIcon.setOnClickListener(new MainHideClickListener(this));

        // Calling the listener directly loads the first tab and sends its log action; setChecked
        // then only updates the highlight.
        MenuItem item = bottomNavigation.getMenu().getItem(0);
        onNavigationItemSelected(item);
        item.setChecked(true);

        // Only the presence of the showToast key matters; its value is not read.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("showToast")) {
            showToast(Utils.getLocalizedString("Yourappointmenthasbeenscheduled", preferences));
        }
    }

    /**
     * Handles App.instance.pushNotification once and clears it. Unknown message types do nothing but
     * are still cleared.
     */
    public final void handlePushNotification() {

        // The notification is kept on the application object, which outlives this activity;
        // clearing it at the end keeps it from being handled again on a later onCreate.
        PushNotification notification = App.instance.pushNotification;
        if (notification != null) {
            // Message types are matched exactly, in upper case.
            switch(notification.getMsgType()) {
                case "URL":
                    Intent webViewIntent = new Intent(MainActivity.this, WebViewActivity.class);
                    webViewIntent.putExtra("screenname", notification.getTitle());
                    webViewIntent.putExtra("link", notification.getUrl());
                    webViewIntent.putExtra("notification", true);
                    startActivity(webViewIntent);
                    break;
                case "FILE":
                    if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 200 is the one matched in onRequestPermissionsResult.
                        requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 200);
                        // Keep the notification so it is handled again once the permission is granted
                        return;
                    }
                    else {
                        String messageSuccess = Utils.getLocalizedString("Documentisloading", getSharedPreferences("BSWH", Context.MODE_PRIVATE));
                        ToastHelper.showText(this, messageSuccess);

                        FileDownloader fileDownloader = new FileDownloader();
                        fileDownloader.download(getApplicationContext(), notification.getUrl(), false);
                    }
                    break;
                case "HTML":
                    Intent htmlIntent = new Intent(MainActivity.this, WebViewActivity.class);
                    htmlIntent.putExtra("screenname", notification.getTitle());
                    // HTML notifications prefer the URL and fall back to the message text when the
                    // URL is null or empty; the raw flag is set in both cases.
                    if(notification.getUrl() != null && !notification.getUrl().isEmpty()) {
                        htmlIntent.putExtra("link", notification.getUrl());
                    }
                    else {
                        htmlIntent.putExtra("link", notification.getMsg());
                    }
                    htmlIntent.putExtra("raw","1");
                    htmlIntent.putExtra("notification", true);
                    startActivity(htmlIntent);
                    break;
                case "FLASH":
                    String flashMessage = notification.getMsg();
                    // Title and content go in a bundle under the keys NotificationFlashActivity
                    // reads.
                    Intent flashIntent = new Intent(MainActivity.this, NotificationFlashActivity.class);
                    Bundle pushNotificationData = new Bundle();
                    pushNotificationData.putString("content", flashMessage);
                    pushNotificationData.putString("title", notification.getTitle());
                    flashIntent.putExtras(pushNotificationData);
                    startActivity(flashIntent);
                    break;
            }
            App.instance.pushNotification = null;
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FragmentManager fm = getSupportFragmentManager();
        // Looked up here instead of through the field; both refer to the same "BSWH" file.
        SharedPreferences preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);

        String topTitle = "";

        // topTitle is only the tab name sent with the log entry, not shown on screen; an unknown
        // item ID leaves currentFragment unchanged and sends an empty tab name.
        switch (item.getItemId()) {
            case R.id.navigation_contact:
                currentFragment = new ContactFragment();
                topTitle = "Contact";
                break;

            case R.id.navigation_info:
                currentFragment = new InfoFragment();
                topTitle = "Info";
                break;

            case R.id.navigation_selfhelp:

                currentFragment = new SelfHelpFragment();
                topTitle = "Self-Help";
                break;

            case R.id.navigation_settings:
                currentFragment = new SettingsFragment();
                topTitle = "Settings";
                break;
        }

        // Each tab switch sends a log action with the stored email, location, token and phone
        // number, each passed through Utils.decrypt, plus the tab name and app and device details.
        ApiService apiService = new RestClient().getApiService();
        Call<ResponseBody> callAddLogAction = apiService.addLogActions(
            "AddLogActions",
            "",
            Utils.decrypt(preferences.getString("email", "")),
            App.instance.appName,
            Utils.decrypt(preferences.getString("location", "")),
            Utils.decrypt(preferences.getString("token", "")),
            Utils.decrypt(preferences.getString("phoneNumber", "")),
            topTitle,
            App.instance.appVersion,
            App.instance.osName,
            App.instance.osVersion
    );

        // Both outcomes are ignored, so a failed log never blocks or delays the tab switch.
        callAddLogAction.enqueue(new Callback<ResponseBody>() {
            @Override public void onFailure(Call<ResponseBody> call, Throwable t) { }
            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }
        });


        // A fresh fragment is created on every selection and replaces whatever is in home_content,
        // so no tab keeps its state.
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.home_content, currentFragment);
        ft.commit();
        // Returning true lets the navigation bar show the item as selected.
        return true;
    }

    @Override
    public void onBackPressed() {
        if(currentFragment instanceof ContactFragment) {
            //If source fragment is Contact then close the activity
            finish();
        }
        else {
            // Fragments implementing OnBackPressed get the first chance and consume the press by
            // returning true; otherwise changing the selected item fires onNavigationItemSelected,
            // which loads and logs the Contact tab, and the next back press then finishes.
            if (!(currentFragment instanceof OnBackPressed) || !((OnBackPressed)currentFragment).onBackPressed()) {
                //Unless the fragment handled the back press itself, select the Contact fragment
                bottomNavigation.setSelectedItemId(R.id.navigation_contact);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // hands the answers to the requests of the home tab's web page on to it
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Only the first result is checked, and only when it is for
                // WRITE_EXTERNAL_STORAGE; a denial leaves the notification pending in
                // App.instance.
                boolean permissionGranted = grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED;
                if(permissionGranted && permissions[0].contentEquals(WRITE_EXTERNAL_STORAGE)) {
                    //Handle the pending push notification again
                    handlePushNotification();
                }
                break;
        }
    }

    /**
     * Makes the message bar visible; this method never hides it again.
     */
    public void showToast(String message) {
        toastLayout.setVisibility(View.VISIBLE);
        toastTitle.setText(message);
    }

    /**
     * Assumes the menu has at least four items and relabels them by position, so reordering the
     * menu resource changes which title each item gets.
     */
    public final void updateMenuTitles() {
        bottomNavigation.getMenu().getItem(0).setTitle(Utils.getLocalizedString("Contact", preferences));
        bottomNavigation.getMenu().getItem(1).setTitle(Utils.getLocalizedString("News", preferences));
        bottomNavigation.getMenu().getItem(2).setTitle(Utils.getLocalizedString("Self-Help", preferences));
        bottomNavigation.getMenu().getItem(3).setTitle(Utils.getLocalizedString("Settings", preferences));
    }

    /**
     * Both handlers are empty and the constructor keeps nothing, so the outcome of any call using
     * this callback is ignored.
     */
    public static class PushTokenCallback implements Callback<ResponseBody> {
        public PushTokenCallback(MainActivity activity) {
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) { }
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) { }
    }
}
