/*
 * Lets the user pick a location and a language, then loads translations and the service definition
 * before leaving for the main screens. onCreate fetches service times and builds a sorted location
 * list from the keys of App.instance.serviceTimes. It then fetches languages for the first
 * location and fills both spinners; choosing another location refetches languages for it. Language
 * lists, the chosen location, the chosen language and translations all go to the private "BSWH"
 * preferences. The nested callbacks form a chain: SettingsLanguagesCallback requests translations,
 * SettingsTranslationsCallback calls loadServiceDefinition, and that method ends in
 * navigateToMain.
 */
package net.drarimex.bswh.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.requestcall.listeners.LangLocSaveClickListener;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import common.ui.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import okhttp3.ResponseBody;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.baseactivities.ActionBarActivity;
import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.model.CallbackServiceTimes;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.LangMap;
import net.drarimex.bswh.model.Language;
import net.drarimex.bswh.model.ServiceTime;
import net.drarimex.bswh.model.ServicesTable;
import net.drarimex.bswh.model.Text;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class SelectLangLocActivity extends ActionBarActivity {
    public SharedPreferences prefs;
    public Button okButton;
    public Spinner langSpinner;
    public Spinner locationSpinner;
    /**
     * Index selected in the language spinner once the first language list is shown, so the first
     * entry returned by the server is preselected.
     */
    public static final int DEFAULT_POSITION = 0;
    /**
     * Assigned only when the first languages response in onCreate succeeds, and refilled by the
     * location listener afterwards. It wraps the languageLabels list itself, so clearing it also
     * empties that list.
     */
    public ArrayAdapter<String> langAdapter;
    public Activity activity;
    /**
     * Sorted keys of App.instance.serviceTimes; spinner positions index straight into this list,
     * which is how the location listener turns a position into a location name.
     */
    public ArrayList<String> locationNames;
    /**
     * Application context, used for every toast shown by this screen and its callbacks.
     */
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_lang_loc);
        activity = this;
        context = getApplicationContext();

        // The encrypted token, location and language entries are read and written here, as are the
        // plain translation strings and the onboarding flag.
        prefs = getSharedPreferences("BSWH", Context.MODE_PRIVATE);
        // The dialog stays up until the first language list is shown, or until an error path or
        // navigateToMain dismisses it.
        loadingDialog.show();

        langSpinner = findViewById(R.id.langSpinner);
        locationSpinner = findViewById(R.id.locationSpinner);
        okButton = findViewById(R.id.btn_lang_loc_ok);

        //LOCATION CHANGED
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs for each selection the spinner reports, including the first one after its
                // adapter is set, so the language list always follows the visible location.
                List<String> langNames = new ArrayList<>();

                // WE GET THE LANGUAGES AND SET IT AT THE LANG SPINNER
                ApiService apiService = new RestClient().getApiService();
                // The location name at the selected position keys the request; the token is
                // decrypted from preferences on every call rather than cached.
                apiService.getLanguages("GetLanguages", Utils.decrypt(prefs.getString("token", "")), App.instance.appName, locationNames.get(position)).enqueue(new Callback<CallbackLanguages>() {
                    @Override
                    public void onFailure(Call<CallbackLanguages> call, Throwable t) {
                        // no languages for the new location: none can be saved with it
                        langAdapter.clear();
                        showLoadError();
                    }

                    @Override
                    public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
                        if (response.isSuccessful()) {
                            CallbackLanguages callback = response.body();

                            // With a null table, "languages" keeps its old value but the spinner
                            // is still emptied below, because langNames stays empty.
                            if (callback.getTable() != null) {
                                //proceed adding the language data to the langMaps
                                final ArrayList<LangMap> langMaps = new ArrayList<>();
                                for (Language l : callback.getTable()) {
                                    // Each label is "international name (GMS code)"; for example,
                                    // name French with code FR gives "French (FR)".
                                    langMaps.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                                    langNames.add(l.getName_International() + " (" + l.getGMS_Code() + ")");
                                }
                                // storing the result into Shared Preferences
                                Gson gson = new Gson();
                                String json = gson.toJson(langMaps);

                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("languages", Utils.encrypt(json));
                                // commit writes synchronously, so the list is stored before
                                // anything reads "languages" after this callback returns.
                                edit.commit();
                            }

                            // Replaces the adapter contents in place and rebinds it. A
                            // non-successful response skips this, leaving the spinner and
                            // preferences as they were.
                            langAdapter.clear();
                            langAdapter.addAll(langNames);
                            langSpinner.setAdapter(langAdapter);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        okButton.setOnClickListener(new LangLocSaveClickListener(this));

        // We get the service times for loading the default locations.
        final List<String> languageLabels = new ArrayList<>();
        ApiService apiService = new RestClient().getApiService();
        apiService.getServiceTimes("GetServiceTimes", Utils.decrypt(prefs.getString("token", "")), App.instance.appName).enqueue(new Callback<CallbackServiceTimes>() {
            @Override
            public void onFailure(Call<CallbackServiceTimes> call, Throwable t) {
                showLoadError();
            }

            @Override
            public void onResponse(Call<CallbackServiceTimes> call, Response<CallbackServiceTimes> response) {
                if (response.isSuccessful()) {
                    CallbackServiceTimes callback = response.body();
                    // Each successful response replaces the app-wide map instead of merging into
                    // it.
                    App.instance.serviceTimes = new ArrayMap<>();
                    int cnt = 0;

                    ArrayList<ServiceTime> serviceTimeList = callback.getTable();

                    if (serviceTimeList != null) {
                        for (ServiceTime st : serviceTimeList) {
                            String loc = st.getLocation();
                            try {
                                // Locations arrive URL-encoded; for example, "North+Campus"
                                // decodes to "North Campus". If the decode throws, the entry is
                                // kept under the empty string.
                                loc = URLDecoder.decode(loc, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                loc = "";
                            }

                            // Only the first entry in server order, and only when no location is
                            // stored yet, becomes the stored location. That entry can differ from
                            // the first one in the sorted spinner.
                            if (cnt == 0 && Utils.decrypt(prefs.getString("location", "")).contentEquals("")) {
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("location", Utils.encrypt(loc));
                                edit.commit();
                            }
                            cnt++;
                            // Entries that decode to the same location overwrite each other, so
                            // the spinner lists that location once, with the last entry's times.
                            App.instance.serviceTimes.put(loc, st);
                        }
                    }
                    // A null or empty table leaves cnt at zero. The stored location is then
                    // overwritten with "default", and a placeholder entry guarantees at least one
                    // location key.
                    if (cnt == 0) {
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("location", Utils.encrypt("default"));
                        edit.commit();
                        App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                    }

                    // WE PROCEED CONFIGURING THE LOCATION SPINNER
                    locationNames = new ArrayList<>(App.instance.serviceTimes.keySet());
                    // Natural String order is case-sensitive, so "Zeta" sorts before "alpha";
                    // spinner position 0 is the first of this order.
                    Collections.sort(locationNames);
                    RestClient restClient = new RestClient();
                    ApiService apiService = restClient.getApiService();
                    if (locationNames != null && !locationNames.isEmpty()) {
                        // Languages are requested for position 0, the location the spinner will
                        // show first, so both spinners start out consistent.
                        apiService.getLanguages("GetLanguages", Utils.decrypt(prefs.getString("token", "")), App.instance.appName, locationNames.get(0)).enqueue(new Callback<CallbackLanguages>() {
                            @Override
                            public void onFailure(Call<CallbackLanguages> call, Throwable t) {
                                showLoadError();
                            }

                            @Override
                            public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
                                if (response.isSuccessful()) {
                                    CallbackLanguages callback = response.body();

                                    if (callback.getTable() != null) {
                                        //proceed adding the language data to the langMaps
                                        final ArrayList<LangMap> langMaps = new ArrayList<>();
                                        for (Language l : callback.getTable()) {
                                            langMaps.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                                            languageLabels.add(l.getName_International() + " (" + l.getGMS_Code() + ")");
                                        }
                                        // storing the result into Shared Preferences
                                        Gson gson = new Gson();
                                        String json = gson.toJson(langMaps);

                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("languages", Utils.encrypt(json));
                                        edit.commit();
                                    }

                                    // The location adapter is attached only after languages
                                    // arrive, and attaching it is what triggers the listener's
                                    // first call.
                                    ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(SelectLangLocActivity.this, android.R.layout.simple_spinner_item, locationNames);
                                    locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    locationSpinner.setAdapter(locationAdapter);

                                    langAdapter = new ArrayAdapter<>(SelectLangLocActivity.this, android.R.layout.simple_spinner_item, languageLabels);

                                    ArrayAdapter adapter = new ArrayAdapter<>(SelectLangLocActivity.this, android.R.layout.simple_spinner_item, languageLabels);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    langSpinner.setAdapter(adapter);

                                    // Ensures a language code exists for later steps when none was
                                    // set before this screen.
                                    if (App.instance.languageCode == null)
                                        App.instance.languageCode = "EN";

                                    langSpinner.setSelection(DEFAULT_POSITION);

                                    Utils.decrypt(prefs.getString("location", ""));

                                    // Only this success path ends the initial loading without an
                                    // error message.
                                    loadingDialog.dismiss();
                                } else {
                                    showLoadError();
                                }
                            }
                        });
                    }
                } else {
                    showLoadError();
                }

            }
        });
    }

    /** A startup request failed: the error (or poor connectivity) is shown and the dialog closed. */
    public final void showLoadError() {
        // The message depends on the shared network state: a generic error when connected, a
        // connectivity message otherwise.
        if (NetworkState.instance.connected) {
            ToastHelper.showResource(context, R.string.error);
        } else {
            ToastHelper.showResource(context, R.string.error_poor_connectivity);
        }
        loadingDialog.dismiss();
    }

    /**
     * Dismisses the loading dialog, opens MainActivity (the onboarding walkthrough the first time)
     * and finishes this screen so Back does not return to it.
     */
    public static void navigateToMain(SelectLangLocActivity activity) {
        activity.loadingDialog.dismiss();
        Intent i;

        // A missing onboarding flag counts as false, so the walkthrough opens instead of
        // MainActivity.
        if (!activity.prefs.getBoolean("onboarding", false)) {
            i = new Intent(activity.activity, OnBoardingActivity.class);
        } else
            i = new Intent(activity.activity, MainActivity.class);

        activity.startActivity(i);
        activity.finish();
    }

    /**
     * Loads the service definition for appName and the stored location. A non-empty table
     * refreshes service times and then leaves for MainActivity. An empty table or an error keeps
     * the user here with a message.
     */
    public void loadServiceDefinition(String appName) {
        ApiService apiService = new RestClient().getApiService();

        // The location and token are decrypted from preferences at call time; here the token is
        // passed last, after the location.
        apiService.getServiceDefinitionFallback("GetServiceDefinitionFallback", appName, Utils.decrypt(prefs.getString("location", "")), Utils.decrypt(prefs.getString("token", ""))).enqueue(new Callback<ServicesTable>() {
            @Override
            public void onFailure(Call<ServicesTable> call, Throwable t) {
                t.getMessage();
                if (NetworkState.instance.connected)
                    ToastHelper.showResource(context, R.string.error);
                else
                    ToastHelper.showResource(context, R.string.error_poor_connectivity);
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<ServicesTable> call, Response<ServicesTable> response) {
                if (response.isSuccessful()) {
                    ServicesTable table = response.body();

                    // we set the service table in the app
                    App.instance.servicesTable = table;

                    // The table is stored on the app even when it is empty; only a table with at
                    // least one row continues to the service times request.
                    if (App.instance.servicesTable != null && App.instance.servicesTable.getTable() != null && App.instance.servicesTable.getTable().size() > 0) {
                        // Service times are requested for the appName passed in rather than
                        // App.instance.appName.
                        new RestClient().getApiService().getServiceTimes("GetServiceTimes", Utils.decrypt(prefs.getString("token", "")), appName).enqueue(new Callback<CallbackServiceTimes>() {
                            @Override
                            public void onFailure(Call<CallbackServiceTimes> call, Throwable t) {
                                // A failed refresh still leaves the screen, keeping whatever
                                // serviceTimes were loaded before.
                                navigateToMain(SelectLangLocActivity.this);
                            }

                            @Override
                            public void onResponse(Call<CallbackServiceTimes> call, Response<CallbackServiceTimes> response) {
                                if (response.isSuccessful()) {
                                    CallbackServiceTimes callback = response.body();
                                    App.instance.serviceTimes = new ArrayMap<>();
                                    int cnt = 0;

                                    ArrayList<ServiceTime> serviceTimeList = callback.getTable();

                                    if (serviceTimeList != null) {
                                        for (ServiceTime st : serviceTimeList) {
                                            String loc = st.getLocation();
                                            try {
                                                // Same decoding as in onCreate; a failed decode
                                                // stores the entry under the empty string.
                                                loc = URLDecoder.decode(loc, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                                loc = "";
                                            }

                                            // Fills in a location only if none is stored, so a
                                            // location saved on this screen survives the refresh.
                                            if (cnt == 0 && Utils.decrypt(prefs.getString("location", "")).contentEquals("")) {
                                                SharedPreferences.Editor edit = prefs.edit();
                                                edit.putString("location", Utils.encrypt(loc));
                                                edit.commit();
                                            }
                                            cnt++;
                                            App.instance.serviceTimes.put(loc, st);
                                        }
                                    }
                                    // With no entries, the stored location is reset to "default"
                                    // and a placeholder entry is added, matching the startup path.
                                    if (cnt == 0) {
                                        SharedPreferences.Editor edit = prefs.edit();
                                        edit.putString("location", Utils.encrypt("default"));
                                        edit.commit();
                                        App.instance.serviceTimes.put("default", new ServiceTime(1, 0, "default"));
                                    }
                                }

                                // Runs whether or not response.isSuccessful() held. If it did not, the
                                // previous serviceTimes stay in place.
                                navigateToMain(SelectLangLocActivity.this);
                            }
                        });

                    } else {
                        loadingDialog.dismiss();
                        // A literal message rather than a string resource; the loading dialog is
                        // closed first so the user can choose again.
                        ToastHelper.showText(context, "SERVICE DEFINITION is not yet configured for the company " + appName + ", please contact your administrator");
                    }
                } else {
                    if (NetworkState.instance.connected)
                        ToastHelper.showResource(context, R.string.error);
                    else
                        ToastHelper.showResource(context, R.string.error_poor_connectivity);
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Handles a language list. It stores the list as encrypted JSON, picks the entry that matches
     * languageCode, saves its GMS code under "lang" and requests translations by its isoone value.
     * The translation response goes to SettingsTranslationsCallback, which shares this activity
     * and a fresh preferences editor.
     */
    public static class SettingsLanguagesCallback implements Callback<CallbackLanguages> {
        public final SelectLangLocActivity activity;
        public final ApiService apiService;
        public final String languageCode;
        public final String token;

        public SettingsLanguagesCallback(SelectLangLocActivity activity, String languageCode, String token, ApiService apiService) {
            this.activity = activity;
            this.languageCode = languageCode;
            this.token = token;
            this.apiService = apiService;
        }

        @Override
        public void onFailure(Call<CallbackLanguages> call, Throwable t) {
            t.getMessage();
            if (NetworkState.instance.connected) {
                ToastHelper.showResource(this.activity.context, R.string.error);
            } else {
                ToastHelper.showResource(this.activity.context, R.string.error_poor_connectivity);
            }
            this.activity.loadingDialog.dismiss();
        }

        @Override
        public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
            SharedPreferences.Editor translationsEditor;
            Call<CallbackTranslations> translations;
            if (response.isSuccessful()) {
                CallbackLanguages callback = response.body();
                // A null body or table skips the list and the matching, and falls back to
                // requesting English translations.
                if (callback != null && callback.getTable() != null) {
                    ArrayList<LangMap> langMaps = new ArrayList<>();
                    for (Language l : callback.getTable()) {
                        langMaps.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                    }
                    String json = new Gson().toJson(langMaps);
                    SharedPreferences.Editor edit = this.activity.prefs.edit();
                    edit.putString("languages", Utils.encrypt(json));
                    edit.commit();
                    // The starting choice is an English placeholder, replaced by the first server
                    // entry whenever the table has any rows.
                    Language item = new Language("EN", "en");
                    if (callback.getTable().size() > 0) {
                        item = callback.getTable().get(0);
                    }
                    Language selectedLanguage = item;
                    boolean useEnglish = false, matched = false;
                    // A GMS code containing languageCode in upper case selects that entry; with no
                    // match, an "EN" entry forces English. For example, codes ["FR","EN"] with "fr" end
                    // on French. With no match and no "EN", the first entry stays.
                    for (Language candidate : callback.getTable()) {
                        // Later matches override earlier ones because the loop never stops early.
                        // For example, codes ["PT","PT-BR"] with "pt" end on PT-BR, since "PT-BR"
                        // contains "PT". Codes ["EN","DE"] with "fr" match nothing, and the EN
                        // entry switches to English.
                        if (candidate.getGMS_Code().equals("EN") && !matched) {
                            useEnglish = true;
                        }
                        if (candidate.getGMS_Code().contains(this.languageCode.toUpperCase())) {
                            useEnglish = false;
                            selectedLanguage = candidate;
                            matched = true;
                        }
                    }
                    if (useEnglish) {
                        // Uses the placeholder object rather than the server's EN entry, so
                        // translations are requested with that placeholder's isoone value.
                        selectedLanguage = new Language("EN", "en");
                    }
                    // "lang" stores the GMS code, while the translations request below uses the
                    // isoone value of the same language.
                    this.activity.prefs.edit().putString("lang", Utils.encrypt(selectedLanguage.getGMS_Code())).commit();
                    String preferredLanguageCode = selectedLanguage.getIsoone();
                    // This editor is handed to the translations callback, which fills it and
                    // commits all entries at once.
                    translationsEditor = this.activity.prefs.edit();
                    translations = this.apiService.getTranslations("GetTranslations", this.token, preferredLanguageCode);
                } else {
                    this.activity.prefs.edit().putString("lang", Utils.encrypt("EN")).commit();
                    translationsEditor = this.activity.prefs.edit();
                    translations = this.apiService.getTranslations("GetTranslations", this.token, "EN");
                }
                translations.enqueue(new SettingsTranslationsCallback(this.activity, translationsEditor));
            } else {
                if (NetworkState.instance.connected) {
                    ToastHelper.showResource(this.activity.context, R.string.error);
                } else {
                    ToastHelper.showResource(this.activity.context, R.string.error_poor_connectivity);
                }
                this.activity.loadingDialog.dismiss();
            }
        }
    }

    /**
     * Writes translations into the given editor: requested-language strings under their reference
     * names and English strings under an "EN:" prefix. It then calls loadServiceDefinition whether
     * or not the request succeeded.
     */
    public static class SettingsTranslationsCallback implements Callback<CallbackTranslations> {
        public final SelectLangLocActivity activity;
        public final SharedPreferences.Editor editor;

        public SettingsTranslationsCallback(SelectLangLocActivity activity, SharedPreferences.Editor editor) {
            this.activity = activity;
            this.editor = editor;
        }

        @Override
        public void onFailure(Call<CallbackTranslations> call, Throwable t) {
            this.activity.loadServiceDefinition(App.instance.appName);
        }

        @Override
        public void onResponse(Call<CallbackTranslations> call, Response<CallbackTranslations> response) {
            if (response.isSuccessful()) {
                CallbackTranslations callback = response.body();
                // A null table for the requested language skips those strings, while the English
                // table is still written below.
                if (callback.getRequestedLang().getTable() != null) {
                    for (Text t : callback.getRequestedLang().getTable()) {
                        try {
                            // Each value is URL-decoded; an entry that throws is skipped, and the
                            // loop continues with the rest.
                            this.editor.putString(t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
                for (Text t : callback.getEN().getTable()) {
                    try {
                        // The prefix keeps the English copy apart from the requested one; for
                        // example, reference "greeting" is stored both as "greeting" and as
                        // "EN:greeting".
                        this.editor.putString("EN:" + t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                // One commit writes every collected string together.
                this.editor.commit();
            }
            // Reached on success and on a non-successful response alike, so the flow moves on to
            // the service definition either way.
            this.activity.loadServiceDefinition(App.instance.appName);
        }
    }

    /**
     * Accepts the activity but keeps no reference to it; neither callback method changes any
     * state.
     */
    public static class UserSettingsCallback implements Callback<ResponseBody> {
        public UserSettingsCallback(SelectLangLocActivity activity) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            t.getMessage();
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }
    }
}
