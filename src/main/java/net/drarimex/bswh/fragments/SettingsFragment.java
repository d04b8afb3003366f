/*
 * Builds the settings screen from the "BSWH" preferences: profile texts, push and biometric
 * switches, a location spinner and a language spinner, with clicks and toggles handed to listener
 * classes that receive this fragment. Location options are the sorted keys of
 * App.instance.serviceTimes. Picking a new location while online stores it and calls
 * loadLanguages, which gets that location's languages from the API, or offline from a cached JSON
 * list, and passes them to setupLanguageSpinner. Picking a new language online stores its code,
 * fetches its translations plus the English ones into prefs, then updates MainActivity's
 * navigation and menu titles. Each spinner keeps its last handled position in its view tag, so
 * selection events from layout or setSelection are told apart from real changes, and offline a new
 * selection is rolled back.
 */
package net.drarimex.bswh.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.fragments.click.FingerprintToggleListener;
import app.fragments.click.LogoutConfirmListener;
import app.fragments.click.NotificationToggleListener;
import app.fragments.click.PhoneEditClickListener;
import app.fragments.click.PrivacyPolicyClickListener;

import common.ui.ToastHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.drarimex.bswh.App;
import net.drarimex.bswh.R;
import net.drarimex.bswh.activities.MainActivity;
import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.LangMap;
import net.drarimex.bswh.model.Language;
import net.drarimex.bswh.model.Text;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.rest.RestClient;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends Fragment {

    public RelativeLayout privacyContent;
    /**
     * Set to the host activity, not the application context; the language callback casts it to
     * MainActivity, and LogoutCallback and PhoneUpdateCallback use it for toasts.
     */
    public Context context;
    public Spinner languageSpinner, locationSpinner;
    /**
     * The "BSWH" preferences, shared with the callback and listener classes that receive this
     * fragment.
     */
    public SharedPreferences prefs;
    public Button logoutButton;
    /**
     * phoneView is also updated by PhoneUpdateCallback after the server accepts a new number.
     */
    public TextView fullNameView, emailView, phoneView, companyView, appVersionView;
    public TextView contactDescriptionView, settingsTitleView, languagesTitleView;
    public TextView notificationsTitleView, receivePushView, privacyPolicyView, profileTitleView, privacyTitleView;
    public View editPhoneView;
    public SwitchCompat pushSwitch, biometricSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getActivity();
        prefs = context.getSharedPreferences("BSWH", Context.MODE_PRIVATE);

        logoutButton = view.findViewById(R.id.btn_logout);
        appVersionView = view.findViewById(R.id.tv_app_version);
        fullNameView = view.findViewById(R.id.tv_fullname);
        emailView = view.findViewById(R.id.tv_email);
        phoneView = view.findViewById(R.id.tv_phone);
        companyView = view.findViewById(R.id.tv_company);
        languageSpinner = view.findViewById(R.id.sp_settings_language);
        locationSpinner = view.findViewById(R.id.sp_settings_location);
        pushSwitch = view.findViewById(R.id.sw_notification_push);
        contactDescriptionView = view.findViewById(R.id.tv_contact_description);
        settingsTitleView = view.findViewById(R.id.tv_settings_title);
        languagesTitleView = view.findViewById(R.id.tv_languages_location_title);
        notificationsTitleView = view.findViewById(R.id.tv_notification_settings_title);
        receivePushView = view.findViewById(R.id.tv_receivepush);
        privacyPolicyView = view.findViewById(R.id.tv_privacy_policy);
        privacyTitleView = view.findViewById(R.id.tv_privacy_policy_title);
        privacyContent = view.findViewById(R.id.rl_privacy_policy_content);
        profileTitleView = view.findViewById(R.id.tv_your_profile_title);

        biometricSwitch = view.findViewById(R.id.sw_biometric_settings);
        // The switch is set before its listener is attached, so this initial state does not reach
        // FingerprintToggleListener.
        biometricSwitch.setChecked(prefs.getBoolean("fingerprint", false));

        editPhoneView = view.findViewById(R.id.edit_phone);

        // These values are read once, when the view is created, and handed to
        // LogoutConfirmListener to be written back after logout; the token comes from
        // "token_copy", the key LogoutCallback restores, not from "token".
        final String token = Utils.decrypt(prefs.getString("token_copy", ""));
        final String email = Utils.decrypt(prefs.getString("email", ""));
        final String phone = Utils.decrypt(prefs.getString("phoneNumber", ""));
        final boolean onboarding = prefs.getBoolean("onboarding", false);
        // Push defaults to on when the pref has never been written.
        final boolean pushEnabled = prefs.getBoolean("pushNotifications", true);
        final String logoutMessage = Utils.getLocalizedString("Areyousureyouwanttologout", prefs);

        editPhoneView.setOnClickListener(new PhoneEditClickListener(this));

        logoutButton.setOnClickListener(new LogoutConfirmListener(this, logoutMessage, token, email, phone, onboarding, pushEnabled));

        biometricSwitch.setOnCheckedChangeListener(new FingerprintToggleListener(this));

        // Spinners report a selection when first laid out and after setSelection; the view tag
        // holds the last handled position, so only a different position counts as a change.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (NetworkState.instance.connected) {
                    // update only when loading the activity and making a new selection
                    if ((int) locationSpinner.getTag() != pos) {
                        // commit writes the location before loadLanguages, which reads it back
                        // from prefs to build its request.
                        String selected = locationSpinner.getSelectedItem().toString();
                        // update shared prefs
                        prefs.edit().putString("location", Utils.encrypt(selected)).commit();
                        // reload languages for location
                        loadLanguages();
                        // Recording the position means a later event for the same item does
                        // nothing.
                        locationSpinner.setTag(pos);
                    }
                } else {
                    // No internet connectivity
                    int selected = ((ArrayAdapter<String>) locationSpinner.getAdapter()).getPosition(Utils.decrypt(prefs.getString("location", "")));
                    // Offline, the spinner is moved back to the stored location and the tag is
                    // left as it was.
                    locationSpinner.setSelection(selected);
                    ToastHelper.showResource(context, R.string.error_poor_connectivity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        pushSwitch.setOnCheckedChangeListener(new NotificationToggleListener(this));

        privacyContent.setOnClickListener(new PrivacyPolicyClickListener(this));

        final String firstName = Utils.decrypt(prefs.getString("firstName", ""));
        final String lastName = Utils.decrypt(prefs.getString("lastName", ""));
        final String email_text = Utils.decrypt(prefs.getString("email", ""));
        // Not final, since it may be changed below before display.
        String phone_text = Utils.decrypt(prefs.getString("phoneNumber", ""));

        profileTitleView.setText(Utils.getLocalizedString("Yourprofile", prefs));
        contactDescriptionView.setText(Utils.getLocalizedString("Multiplehelpchannelsatfingertips", prefs));
        settingsTitleView.setText(Utils.getLocalizedString("Settings", prefs));
        languagesTitleView.setText(Utils.getLocalizedString("Languages&location", prefs));
        notificationsTitleView.setText(Utils.getLocalizedString("Notifications", prefs));
        receivePushView.setText(Utils.getLocalizedString("Receivepushnotifications", prefs));
        privacyPolicyView.setText(Utils.getLocalizedString("Privacypolicy", prefs));
        privacyTitleView.setText(Utils.getLocalizedString("Legal", prefs));
        logoutButton.setText(Utils.getLocalizedString("Logout", prefs));

        pushSwitch.setChecked(prefs.getBoolean("pushNotifications", true));

        // Only an empty number is changed, and it is shown as "+1"; a non-empty number without "+"
        // is shown as stored.
        if (phone_text.contains("+") == false) {
            if (phone_text.isEmpty()) {
                phone_text = "+1" + phone_text;
            }
        }

        appVersionView.setText(Utils.getLocalizedString("Appversion", prefs) + ": " +  App.instance.appVersion);
        fullNameView.setText(firstName + " " + lastName);
        emailView.setText(email_text);
        phoneView.setText(phone_text);
        companyView.setText(App.instance.appName);
        // Fetch and set push notification toggle option
        boolean pushSetting = prefs.getBoolean("pushNotifications", true);
        pushSwitch.setChecked(pushSetting);
        // Locations spinner setup and sorting
        ArrayList<String> locationList = new ArrayList<>(App.instance.serviceTimes.keySet());

        // Natural String order, which is case-sensitive, so "Beta" sorts before "alpha".
        Collections.sort(locationList);
        ArrayAdapter<String> locAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, locationList);
        locationSpinner.setAdapter(locAdapter);
        String selected = Utils.decrypt(prefs.getString("location", ""));
        // Find user selected location
        int position = 0;
        int cnt = 0;
        // Finds the stored location's index; with no match, the first entry is selected. Example:
        // the list [Austin, Dallas, Houston] with "Dallas" stored gives position 1.
        for (String sel : locationList) {
            if (selected.contentEquals(sel)) position = cnt;
            cnt++;
        }
        // The tag is set to the same position, so the selection event this produces is ignored by
        // the listener and no extra language load starts.
        locationSpinner.setSelection(position, false);
        locationSpinner.setTag(position);
        // load languages
        loadLanguages();
    }

    /**
     * Fills the language spinner for the stored location, from the API when online or from the
     * cached "languages" pref otherwise. Online results arrive asynchronously, so the spinner is
     * updated later from the callback.
     */
    public final void loadLanguages() {
        // get languages for location
        String location = "";
        try {
            // The location is URL-encoded as UTF-8; if that throws, location stays "" and the
            // request still goes out.
            location = URLEncoder.encode(Utils.decrypt(prefs.getString("location", "")), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A new RestClient is built on each call.
        final ApiService apiService = new RestClient().getApiService();

        if (NetworkState.instance.connected) {
            apiService.getLanguages("GetLanguages", Utils.decrypt(prefs.getString("token", "")), App.instance.appName, location).enqueue(new Callback<CallbackLanguages>() {

                @Override
                public void onResponse(Call<CallbackLanguages> call, Response<CallbackLanguages> response) {
                    // The reply may arrive after the fragment has been detached; isAdded guards
                    // setupLanguageSpinner, which uses the context and views.
                    if (response.isSuccessful() && isAdded()) {
                        CallbackLanguages callback = response.body();
                        // A null table leaves the spinner as it was.
                        if (callback.getTable() != null) {
                            ArrayList<LangMap> langMaps = new ArrayList<>();
                            for (Language lang : callback.getTable()) {
                                // Each Language is reduced to its ISO code, international name and
                                // GMS code for the spinner.
                                langMaps.add(new LangMap(lang.getIsoone(),
                                        lang.getName_International(),
                                        lang.getGMS_Code()));
                            }
                            setupLanguageSpinner(langMaps);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CallbackLanguages> call, Throwable t) {
                    t.fillInStackTrace();
                }
            });
        } else {
            // offline: fall back to the cached language list
            String languagesJson = Utils.decrypt(prefs.getString("languages", ""));
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LangMap>>() {
            }.getType();
            // If parsing gives null or an empty list, the spinner is left as it was.
            List<LangMap> languages = gson.fromJson(languagesJson, type);
            if (languages != null && !languages.isEmpty()) {
                setupLanguageSpinner(languages);
            }
        }
    }

    /**
     * Preselects the entry whose GMS code equals App.instance.languageCode, else the last "EN" entry,
     * else 0. Example: for [FR, EN, DE], a languageCode matching DE gives 2, and no match gives 1.
     */
    public final void setupLanguageSpinner(List<LangMap> languages) {
        // preselect the current language, else English
        int position = 0;
        int gmsPosition = -1;
        int cnt = 0;
        for (LangMap lang : languages) {
            if (App.instance.languageCode.contentEquals(lang.getGmsCode()))
                gmsPosition = cnt;
            if (lang.getIsoone().contentEquals("EN"))
                position = cnt;
            cnt++;
        }
        if (gmsPosition != -1) position = gmsPosition;
        // Languages spinner setup
        ArrayAdapter<LangMap> langAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, languages);
        // Dropdown rows use the same layout as the closed spinner.
        langAdapter.setDropDownViewResource(R.layout.spinner_item);
        languageSpinner.setAdapter(langAdapter);
        languageSpinner.setSelection(position);
        // The tag starts at the preselected position; the listener compares against it, and
        // offline selections are rolled back to it.
        languageSpinner.setTag(position);
        // Each call replaces the previous listener; the spinner keeps only the one set last.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every online selection event, including the initial one, stores lang and
                // languageCode. Only a changed position triggers a translation fetch.
                if (NetworkState.instance.connected) {
                    LangMap selected = (LangMap) languageSpinner.getSelectedItem();
                    String gmscode = selected.getGmsCode();
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("lang", Utils.encrypt(gmscode));
                    editor.commit();
                    // Updates the in-memory code that setupLanguageSpinner uses to preselect on
                    // its next call.
                    App.instance.languageCode = gmscode;

                    if ((int) languageSpinner.getTag() != pos) {
                        LangMap lang = (LangMap) languageSpinner.getSelectedItem();
                        String langcode = lang.getIsoone();
                        gmscode = lang.getGmsCode();
                        // The same editor is reused: this "lang" entry is committed at the end of
                        // the branch, and the callback later puts the translations on it and
                        // commits again.
                        editor.putString("lang", Utils.encrypt(gmscode));

                        final ApiService apiService = new RestClient().getApiService();

                        // fetch translations for the new language and store them in prefs
                        apiService.getTranslations("GetTranslations", Utils.decrypt(prefs.getString("token", "")), langcode).enqueue(new Callback<CallbackTranslations>() {

                            @Override
                            public void onResponse(Call<CallbackTranslations> call, Response<CallbackTranslations> response) {
                                if (response.isSuccessful()) {

                                    CallbackTranslations callback = response.body();

                                    // Translations for the chosen language are stored under their
                                    // reference names, URL-decoded as UTF-8; an entry that fails
                                    // to decode is skipped.
                                    if (callback.getRequestedLang().getTable() != null) {
                                        for (Text text : callback.getRequestedLang().getTable()) {
                                            try {
                                                editor.putString(text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                                            } catch (Exception e) {
                                                e.getMessage();
                                            }
                                        }
                                    }

                                    // English texts are stored with an "EN:" prefix, so a refName
                                    // "Settings" becomes the key "EN:Settings" and sits beside the
                                    // chosen language's "Settings".
                                    for (Text text : callback.getEN().getTable()) {
                                        try {
                                            editor.putString("EN:" + text.getRefName(), URLDecoder.decode(text.getRefValue(), "UTF-8"));
                                        } catch (Exception e) {
                                            e.getMessage();
                                        }
                                    }

                                    // The translations are written synchronously before the
                                    // services reset and the menu refresh.
                                    editor.commit();
                                    App.instance.servicesTable.resetFallbackServices();
                                    // Holds only while the fragment lives in MainActivity, since
                                    // context is the host activity; any other host throws
                                    // ClassCastException.
                                    MainActivity mainActivity = (MainActivity) context;
                                    mainActivity.bottomNavigation.setSelectedItemId(R.id.navigation_settings);
                                    mainActivity.updateMenuTitles();

                                }
                            }

                            @Override
                            public void onFailure(Call<CallbackTranslations> call, Throwable t) {
                                t.fillInStackTrace();
                            }
                        });
                        // Runs right after enqueue, before any reply, so "lang" and languageCode
                        // take the new value even if the translation request fails.
                        editor.commit();
                        App.instance.languageCode = gmscode;
                        // From here on, events for this position count as unchanged.
                        languageSpinner.setTag(pos);
                    }
                } else {
                    // No internet connectivity
                    // The tag holds the position of the stored language
                    languageSpinner.setSelection((int) languageSpinner.getTag());
                    ToastHelper.showResource(context, R.string.error_poor_connectivity);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
