/*
 * Handles the reply to the CheckLogin request sent by PasswordActivity.login. A reply with a first
 * login row stores the user's profile, token, menu and location values in preferences, sets the
 * App's language, OS and app version fields, and starts the language step through
 * LanguagesCallback. A reply without such a row counts as a wrong password and updates the
 * activity's failedAttempts counter. A failed call or an unsuccessful reply shows a connectivity
 * or generic error, and each of these non-chaining branches dismisses the loading dialog that
 * login opened.
 */
package net.drarimex.bswh.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import common.ui.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.model.Login;
import net.drarimex.bswh.model.LoginTable;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import static net.drarimex.bswh.utils.Utils.encrypt;

public class LoginCallback implements Callback<LoginTable> {
        /**
         * PasswordActivity whose fields, preferences and dialog the branches below read or change.
         */
        public final PasswordActivity activity;

        public LoginCallback( final PasswordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call<LoginTable> call,Throwable t) {
            // connected is refreshed from the shared NetworkState before choosing between the
            // poor-connectivity and generic error toasts.
            this.activity.connected = NetworkState.instance.connected;
            if(!this.activity.connected){
                ToastHelper.showResource(this.activity.context,R.string.error_poor_connectivity);
            }else {
                ToastHelper.showResource(this.activity.context,R.string.error);
            }
            this.activity.loadingDialog.dismiss();
        }

        @Override
        public void onResponse(Call<LoginTable> call,Response<LoginTable> response){
            if (response.isSuccessful()) {
                final LoginTable loginTable = response.body();
                // A non-null first row means the password was accepted. Otherwise (also for an
                // empty table) the else branch treats it as rejected.
                if (loginTable != null && loginTable.getTable() != null && !loginTable.getTable().isEmpty() && loginTable.getTable().get(0) != null) {
                    // Only the first row is read; any further rows are ignored.
                    final Login login = loginTable.getTable().get(0);
                    final SharedPreferences.Editor editor = this.activity.preferences.edit();
                    // The random suffix runs from 0 to 99, so gms_user is the email followed by a
                    // dash and a number such as 42.
                    final int randInt = new Random().nextInt(100);
                    editor.putString("email", encrypt(login.getEmail()));
                    editor.putString("gms_user", encrypt(login.getEmail() + "-" + randInt));
                    editor.putString("firstName", encrypt(login.getFirstName()));
                    editor.putString("lastName", encrypt(login.getLastName()));
                    editor.putString("quickswitch", encrypt(login.getBool_quickSwitch()));
                    final String token = login.getToken();
                    editor.putString("token", encrypt(token));
                    editor.putString("token_copy",encrypt(token));
                    editor.putString("select_menu",encrypt(login.getSelect_Menu()));
                    editor.putString("survey",encrypt(login.getSurvey()));
                    editor.putString("report",encrypt(login.getReport()));
                    editor.putString("location",encrypt(login.getLocation()));
                    // no location or language yet: navigateAfterLogin opens SelectLangLocActivity
                    editor.putBoolean("selectLangLoc", login.getLocation() == null || login.getLocation().isEmpty() || login.getLocation().equalsIgnoreCase("DEFAULT") || login.getLang() == null || login.getLang().isEmpty());
                    // token and selectMenu are kept on the activity for fetchDynaMenu at the end
                    // of the chain.
                    this.activity.token = login.getToken();
                    this.activity.selectMenu = login.getSelect_Menu();
                    editor.commit();
                    final App app = App.instance;
                    String language = "";
                    // keep a language chosen earlier, else take the one from the login
                    if(Utils.decrypt(this.activity.preferences.getString("lang", "")).contentEquals("")){
                        editor.putString("lang", encrypt(login.getLang())).commit();
                        language = login.getLang();
                    }else{
                        language = Utils.decrypt(this.activity.preferences.getString("lang", ""));
                    }
                    // languageCode is given the language code. It becomes langCode for
                    // LanguagesCallback.
                    app.languageCode = language;
                    // These App fields are shared with PasswordActivity, which sends osName,
                    // osVersion and appVersion with its CheckLogin and ValidatePhoneEmail
                    // requests.
                    app.osName = "ANDROID";
                    app.osVersion = Build.VERSION.RELEASE;
                    PackageManager manager = this.activity.getPackageManager();
                    PackageInfo info = null;
                    try {
                        info = manager.getPackageInfo(this.activity.getPackageName(), 0);
                        app.appVersion = info.versionName;
                    }
                    catch (final PackageManager.NameNotFoundException e) {
                        // An unknown package name leaves appVersion as an empty string rather than
                        // null.
                        app.appVersion = "";
                    }
                    if (app.languageCode == null || app.languageCode.length() <= 0) {
                        app.languageCode = "EN";
                    }
                    editor.commit();
                    final String lg = app.languageCode;
                    // A new RestClient is built here and its ApiService passed on, so
                    // LanguagesCallback can reuse it for translations.
                    final ApiService apiService = new RestClient().getApiService();
                    String langCode;
                    if(lg != null && !"".equals(lg)){
                        langCode = lg;
                    }else{
                        langCode = "EN";
                    }
                    try {
                        // The stored location is URL-encoded before sending; the token argument is
                        // read back from preferences, while the raw login token goes to
                        // LanguagesCallback.
                        String location = URLEncoder.encode(Utils.decrypt(this.activity.preferences.getString("location","")), "UTF-8");
                        apiService.getLanguages("GetLanguages", Utils.decrypt(this.activity.preferences.getString("token","")), App.instance.appName, location).enqueue(new LanguagesCallback(this, langCode, token, apiService));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                else {
                    // no login row: the password was rejected
                    this.activity.preferences.edit().putString("token", null).commit();
                    this.activity.passwordField.setText("");
                    // failedAttempts starts at 0; the first three rejections show
                    // login_wrong_password and raise it to 3, after which every rejection shows
                    // login_unauthorized and the counter stays at 3.
                    if (this.activity.failedAttempts >= 3) {
                        ToastHelper.showText(this.activity.context, this.activity.getString(R.string.login_unauthorized));
                    }
                    else {
                        ToastHelper.showText(this.activity.context, this.activity.getString(R.string.login_wrong_password));
                        ++this.activity.failedAttempts;
                    }
                    this.activity.loadingDialog.dismiss();
                }
            }
            else {
                // An HTTP error status arrives here rather than in onFailure and gets the same
                // toast choice.
                this.activity.connected = NetworkState.instance.connected;
                if(!this.activity.connected){
                    ToastHelper.showResource(this.activity.context,R.string.error_poor_connectivity);
                }else {
                    ToastHelper.showResource(this.activity.context,R.string.error);
                }
                this.activity.loadingDialog.dismiss();
            }
        }
    }
