/*
 * Saves the language and location chosen in the activity's two spinners and sends them to the
 * server. Both selections must be present and non-empty. The language code is taken from the
 * spinner text and stored encrypted along with the location and an "ssolang" flag. Two
 * asynchronous requests follow: one updates the user settings, the other reloads the languages for
 * the new location. Both requests read the location back from the preferences, so the commit must
 * come before them.
 */
package app.requestcall.listeners;

import android.content.SharedPreferences;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.ui.ToastHelper;

import net.drarimex.bswh.App;
import net.drarimex.bswh.activities.SelectLangLocActivity;
import net.drarimex.bswh.activities.SelectLangLocActivity.SettingsLanguagesCallback;
import net.drarimex.bswh.activities.SelectLangLocActivity.UserSettingsCallback;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.Utils;

/**
 * Listener explizit für die LangLocActivity
 */
public final class LangLocSaveClickListener implements View.OnClickListener {

    /**
     * Activity in der das Layout liegt.
     */
    private final SelectLangLocActivity activity;

    /**
     * Konstruktor inklusive Activity in der das Layout liegt.
     *
     * @param activity Activity in der das Layout liegt.
     */
    public LangLocSaveClickListener(SelectLangLocActivity activity) {
        this.activity = activity;
    }

    /**
     * Muss Aktualisierte Location-und Spracheinstellungen an den Server senden & die Sprachen neu laden.
     */
    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = activity.prefs.edit();

        // Null is checked before toString is called; empty text is rejected separately below, with
        // the same toast.
        if (activity.langSpinner.getSelectedItem() == null ||
                activity.locationSpinner.getSelectedItem() == null) {
            ToastHelper.showText(activity.context, "Please select your location");
            return;
        }

        final String selectedLanguage = activity.langSpinner.getSelectedItem().toString();
        final String selectedLocation = activity.locationSpinner.getSelectedItem().toString();

        if (selectedLanguage.isEmpty() || selectedLocation.isEmpty()) {
            ToastHelper.showText(activity.context, "Please select your location");
            return;
        }

        String language = selectedLanguage;

        // the language code is the last text in parentheses
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(language);

        // Each match overwrites the last, so the final parenthesized text wins: "Portuguese
        // (Brazil) (PT)" gives "PT", "Deutsch (DE)" gives "DE". Text without parentheses is kept
        // whole as the code.
        while (matcher.find()) {
            language = matcher.group(1);
        }

        editor.putString("lang", Utils.encrypt(language));
        App.instance.languageCode = language;
        editor.putString("location", Utils.encrypt(activity.locationSpinner.getSelectedItem().toString()));
        // The single commit writes lang, location and ssolang together and synchronously, so the
        // preference reads below already see the new values.
        editor.putString("ssolang", Utils.encrypt("1")).commit();

        UserSettingsCallback callback = new UserSettingsCallback(activity);

        // call endpoint first to update the user settings
        RestClient restClient = new RestClient();
        try {
            // The location is read back, decrypted and URL-encoded as UTF-8. If encoding throws,
            // the settings update is skipped and the method continues.
            String location = URLEncoder.encode(Utils.decrypt(activity.prefs.getString("location", "")), "UTF-8");

            restClient.getApiService().updateUserSettings(
                    "UpdateUserSettings",
                    Utils.decrypt(activity.prefs.getString("token", "")),
                    Utils.decrypt(activity.prefs.getString("lang", "EN")),
                    location,
                    activity.prefs.getBoolean("pushNotifications", true) ? "1" : "0",
                    App.instance.appName
            ).enqueue(callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The loading dialog is opened after the first request is queued; nothing in this class
        // closes it.
        activity.loadingDialog.show();

        // fetch the languages for the new settings
        final String appLanguage = App.instance.languageCode;
        final String token = Utils.decrypt(activity.prefs.getString("token", ""));

        // A separate client is created here and passed into the callback, so the callback can make
        // further requests with it.
        ApiService apiService = new RestClient().getApiService();
        // "EN" is used when the app-wide language code is null or empty.
        final String languageCode = appLanguage == null || "".equals(appLanguage) ? "EN" : appLanguage;

        try {
            String location = URLEncoder.encode(Utils.decrypt(activity.prefs.getString("location", "")), "UTF-8");
            apiService.getLanguages(
                    "GetLanguages",
                    token,
                    App.instance.appName,
                    location
            ).enqueue(new SettingsLanguagesCallback(activity, languageCode, token, apiService));
        } catch (UnsupportedEncodingException e) {
            // On an encoding failure, the language request is not sent.
            e.printStackTrace();
        }
    }
}
