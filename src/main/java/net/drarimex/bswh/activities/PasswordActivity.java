/*
 * Password screen of the login flow and hub of its request chain. login sends CheckLogin with the
 * email and phone from the launching intent; LoginCallback, LanguagesCallback and
 * TranslationsCallback follow, then loadServiceDefinition, ServiceTimesCallback, fetchDynaMenu and
 * DynaMenuCallback, which calls navigateAfterLogin. The callbacks hold this activity and share its
 * public fields: preferences, context, loadingDialog, token, selectMenu, failedAttempts and
 * connected. The loading dialog opened by login stays up across the chain until an error branch or
 * navigateAfterLogin dismisses it.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import common.ui.ToastHelper;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.ActionBarActivity;
import net.drarimex.bswh.model.CallbackServiceTimes;
import net.drarimex.bswh.model.LoginTable;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.model.ValidatePhoneEmail;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class PasswordActivity extends ActionBarActivity {

    /**
     * Set from the intent extras in onCreate; either is null when the launching intent omits it.
     */
    public String email, phone;

    public Context context;
    /**
     * activity points to this instance and context to the application context; navigateAfterLogin
     * builds one of its intents from each.
     */
    public Activity activity;
    public EditText passwordField;

    public SharedPreferences preferences;
    public String password, token;
    public static final int defaultServiceIndex = 0;
    /**
     * Starts at 0 with each new instance of this screen and is raised by LoginCallback, which
     * stops raising it at 3.
     */
    public int failedAttempts = 0;
    public String selectMenu;
    /**
     * Refreshed from NetworkState.instance.connected just before it is tested.
     */
    public boolean connected;

    /**
     * Reads location and lang back from preferences, so it must run after LoginCallback and
     * LanguagesCallback have stored them; token and selectMenu come from the activity fields
     * LoginCallback set.
     */
    public static void fetchDynaMenu(PasswordActivity activity) {
        DynaMenuCallback callback = new DynaMenuCallback(activity);
        String appName = App.instance.appName;
        String location = Utils.decrypt(activity.preferences.getString("location", ""));
        String lang = Utils.decrypt(activity.preferences.getString("lang", ""));
        new RestClient().getApiService()
                .getDynaMenuDefinition("GetDynaMenuDefinition", activity.selectMenu, activity.token, appName, location, lang)
                .enqueue(callback);
    }

    /**
     * Reads selectLangLoc, written by LoginCallback, to pick SelectLangLocActivity or
     * MainActivity, then finishes this screen so back does not return to it.
     */
    public static void navigateAfterLogin(PasswordActivity activity) {
        activity.loadingDialog.dismiss();
        activity.startActivity(activity.preferences.getBoolean("selectLangLoc", false)
                ? new Intent(activity.context, SelectLangLocActivity.class) : new Intent(activity.activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        preferences = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        activity = this;
        context = getApplicationContext();
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        passwordField = findViewById(R.id.password);
        // The keyboard's Done action submits the same way as the button; returning true marks the
        // action as consumed.
        passwordField.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitClicked(textView);
                return true;
            }
            return false;
        });
    }

    /**
     * Without connectivity no request is sent; otherwise ValidatePhoneEmailCallback reports the
     * outcome with a toast.
     */
    public void requestNewCodeClicked(View view) {
        RestClient restClient = new RestClient();
        connected = NetworkState.instance.connected;
        if(!connected){
            ToastHelper.showResource(context, R.string.error_poor_connectivity);
        }else {
            ApiService apiService = restClient.getApiService();
            App app = App.instance;
            Call<ValidatePhoneEmail> resultCall = apiService.validePhoneEmail("ValidatePhoneEmail", email, phone, app.appVersion, app.osName, app.osVersion);
            resultCall.enqueue(new ValidatePhoneEmailCallback(this));
        }
    }

    public void login() {
        // The dialog is shown before the password is checked, so the empty-password branch has to
        // dismiss it again.
        loadingDialog.show();
        String location = Utils.decrypt(preferences.getString("location",""));
        password = passwordField.getText().toString();
        if(!password.isEmpty()){
            RestClient restClient = new RestClient();
            ApiService apiService = restClient.getApiService();
            App app = App.instance;
            // appVersion, osName and osVersion are read from App when the call is built;
            // LoginCallback is what fills them in.
            Call<LoginTable> resultCall = apiService.checkLogin("CheckLogin", email, password, phone, app.appVersion, app.osName, app.osVersion, app.appName);
            resultCall.enqueue(new LoginCallback(this));
        }else{
            ToastHelper.showText(context, "Please enter a password");
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void submitClicked(View view) {
        // The keyboard is hidden before login shows the loading dialog.
        Utils.hideKeyboard(this, view);
        login();
    }

    /**
     * TranslationsCallback passes in the app name. The token is read back from
     * preferences as LoginCallback stored it.
     */
    public void loadServiceDefinition(String appName) {
        ApiService apiService = new RestClient().getApiService();
        String location = Utils.decrypt(preferences.getString("location",""));
        String token = Utils.decrypt(preferences.getString("token",""));
        apiService.getServiceDefinitionFallback("GetServiceDefinitionFallback", appName, location, token)
                .enqueue(new Callback<ServicesTable>() {
            @Override
            public void onFailure(Call<ServicesTable> call, Throwable t) {
                connected = NetworkState.instance.connected;
                if(!connected){
                    ToastHelper.showResource(context,R.string.error_poor_connectivity);
                }else {
                    ToastHelper.showResource(context,R.string.error);
                }
                loadingDialog.dismiss();
            }
            @Override
            public void onResponse(Call<ServicesTable> call, Response<ServicesTable> response) {
                if (response.isSuccessful()) {
                    ServicesTable servicesTable = response.body();
                    // The reply is stored on App even when its table is empty or missing,
                    // replacing any earlier value.
                    App.instance.servicesTable = servicesTable;
                    // A null body, a null table or zero rows stops the chain here with a message
                    // naming appName.
                    if (servicesTable == null
                            || servicesTable.getTable() == null
                            || servicesTable.getTable().size() <= 0) {
                        loadingDialog.dismiss();
                        ToastHelper.showText(context, "SERVICE DEFINITION is not yet configured for the company "
                                + appName + ", please contact your administrator");
                    } else {
                        // ServiceTimesCallback carries the chain on to fetchDynaMenu from both its
                        // failure and response handlers.
                        Call<CallbackServiceTimes> resultCall = new RestClient().getApiService().getServiceTimes("GetServiceTimes", Utils.decrypt(preferences.getString("token","")), appName);
                        resultCall.enqueue(new ServiceTimesCallback(PasswordActivity.this));
                    }
                } else {
                    connected = NetworkState.instance.connected;
                    if(!connected){
                        ToastHelper.showResource(context,R.string.error_poor_connectivity);
                    }else {
                        ToastHelper.showResource(context,R.string.error);
                    }
                    loadingDialog.dismiss();
                }
            }
        });
    }

}
