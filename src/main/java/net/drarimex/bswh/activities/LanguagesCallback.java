/*
 * Handles the language list that LoginCallback requests after a successful login, as the second
 * request of the login chain. On a usable reply it stores the list under "languages", picks one
 * language, stores its code under "lang", and requests translations for it with the same token and
 * ApiService. It hands TranslationsCallback a fresh preferences editor. A reply without a table
 * falls back to EN, while a failed call or an unsuccessful reply ends the chain with a toast and
 * dismisses the activity's loading dialog.
 */
package net.drarimex.bswh.activities;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import common.ui.ToastHelper;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.R;
import net.drarimex.bswh.model.CallbackLanguages;
import net.drarimex.bswh.model.LangMap;
import net.drarimex.bswh.model.Language;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

public class LanguagesCallback implements Callback<CallbackLanguages> {
        /**
         * Login token passed on by LoginCallback, sent again with the translations request.
         */
        public final String token;
        public final ApiService apiService;
        /**
         * Gives access to the PasswordActivity whose preferences, context and loading dialog this
         * callback uses.
         */
        public final LoginCallback parent;
        /**
         * Language already chosen or received at login; it is upper-cased before being matched
         * against GMS codes.
         */
        public final String langCode;

        public LanguagesCallback( final LoginCallback parent,final String langCode,final String token,final ApiService apiService) {
            this.parent = parent;
            this.langCode = langCode;
            this.token = token;
            this.apiService = apiService;
        }

        @Override
        public void onFailure(Call<CallbackLanguages> call,Throwable t) {
            // The toast depends on the shared network flag, which is also copied onto the
            // activity.
            parent.activity.connected = NetworkState.instance.connected;
            if(!parent.activity.connected){
                ToastHelper.showResource(parent.activity.context,R.string.error_poor_connectivity);
            }else {
                ToastHelper.showResource(parent.activity.context,R.string.error);
            }
            parent.activity.loadingDialog.dismiss();
        }

        @Override
        public void onResponse(Call<CallbackLanguages> call,Response<CallbackLanguages> response) {
            if (response.isSuccessful()) {
                final CallbackLanguages cb = response.body();
                if (cb != null && cb.getTable() != null) {
                    final ArrayList<LangMap> list = new ArrayList<LangMap>();
                    for (final Language l : cb.getTable()) {
                        // Each entry keeps only its Isoone, international name and GMS code before
                        // the list is serialized to JSON.
                        list.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                    }
                    final String langMapVal = new Gson().toJson(list);
                    SharedPreferences.Editor editor = parent.activity.preferences.edit();
                    editor.putString("languages", Utils.encrypt(langMapVal));
                    // commit writes synchronously, so the stored list is in place before the
                    // translations request is sent.
                    editor.commit();
                    // Selection starts from the first entry, or EN if the list is empty. An entry
                    // coded exactly "EN" sets useEnglish while nothing matched yet. An entry whose code
                    // contains langCode in upper case is picked and clears useEnglish. With langCode "fr",
                    // [EN, FR] and [FR, EN] both give FR.
                    boolean useEnglish = false, matched = false;
                    Language language = new Language("EN", "en");
                    if (cb.getTable().size() > 0) {
                        language = cb.getTable().get(0);
                    }
                    for (final Language candidate : cb.getTable()) {
                        if (candidate.getGMS_Code().equals("EN") && !matched) {
                            useEnglish = true;
                        }
                        if (candidate.getGMS_Code().contains(this.langCode.toUpperCase())) {
                            language = candidate;
                            useEnglish = false;
                            matched = true;
                        }
                    }
                    // With langCode "de", [FR, EN] ends on EN through useEnglish, while [FR, IT]
                    // keeps the first entry FR.
                    if (useEnglish) {
                        language = new Language("EN", "en");
                    }
                    // The chosen GMS code is stored as "lang", while the translations request
                    // below uses the Isoone of the same entry.
                    parent.activity.preferences.edit().putString("lang", Utils.encrypt(language.getGMS_Code())).commit();
                    final SharedPreferences.Editor translationsEditor = parent.activity.preferences.edit();
                    this.apiService.getTranslations("GetTranslations", this.token, language.getIsoone()).enqueue(new TranslationsCallback(parent.activity, translationsEditor));
                }
                else {
                    // A reply without a table is handled like an empty choice: EN is stored and
                    // requested.
                    parent.activity.preferences.edit().putString("lang", Utils.encrypt("EN")).commit();
                    final SharedPreferences.Editor translationsEditor = parent.activity.preferences.edit();
                    this.apiService.getTranslations("GetTranslations", this.token, "EN").enqueue(new TranslationsCallback(parent.activity, translationsEditor));
                }
            }
            else {
                parent.activity.connected = NetworkState.instance.connected;
                if(!parent.activity.connected){
                    ToastHelper.showResource(parent.activity.context,R.string.error_poor_connectivity);
                }else {
                    ToastHelper.showResource(parent.activity.context,R.string.error);
                }
                parent.activity.loadingDialog.dismiss();
            }
        }
    }
