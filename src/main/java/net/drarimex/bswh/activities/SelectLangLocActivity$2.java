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
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.LangMap;
import net.drarimex.bswh.model.Language;
import net.drarimex.bswh.rest.ApiService;
import net.drarimex.bswh.utils.NetworkState;
import net.drarimex.bswh.utils.Utils;

/**
 * Handles the language list for languageCode: caches it as "languages", picks the code to store as
 * "lang", then requests translations for that language.
 */
public class SelectLangLocActivity$2 implements Callback<CallbackLanguages> {
    public final SelectLangLocActivity activity;
    public final ApiService apiService;
    public final String languageCode;
    public final String token;

    public SelectLangLocActivity$2(SelectLangLocActivity activity, String languageCode, String token, ApiService apiService) {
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
            if (callback != null && callback.getTable() != null) {
                ArrayList<LangMap> langMaps = new ArrayList<>();
                for (Language l : callback.getTable()) {
                    langMaps.add(new LangMap(l.getIsoone(), l.getName_International(), l.getGMS_Code()));
                }
                String json = new Gson().toJson(langMaps);
                SharedPreferences.Editor edit = this.activity.prefs.edit();
                edit.putString("languages", Utils.encrypt(json));
                edit.commit();
                // Used only when the table is empty.
                Language item = new Language("EN", "en");
                if (callback.getTable().size() > 0) {
                    item = callback.getTable().get(0);
                }
                Language itemEN = item;
                boolean onlyEnConfigured = false, matched = false;
                // A GMS code containing languageCode in upper case selects that entry; with no
                // match, an "EN" entry forces English. For example, codes ["FR","EN"] with "fr" end
                // on French. With no match and no "EN", the first entry stays.
                for (Language candidate : callback.getTable()) {
                    if (candidate.getGMS_Code().equals("EN") && !matched) {
                        onlyEnConfigured = true;
                    }
                    if (candidate.getGMS_Code().contains(this.languageCode.toUpperCase())) {
                        onlyEnConfigured = false;
                        itemEN = candidate;
                        matched = true;
                    }
                }
                if (onlyEnConfigured) {
                    itemEN = new Language("EN", "en");
                }
                // Stored before translations are requested, so "lang" holds the code even if the
                // translation step fails.
                this.activity.prefs.edit().putString("lang", Utils.encrypt(itemEN.getGMS_Code())).commit();
                String preferredLanguageCode = itemEN.getIsoone();
                translationsEditor = this.activity.prefs.edit();
                // Translations are requested by the Isoone value, while "lang" stores the GMS
                // code.
                translations = this.apiService.getTranslations("GetTranslations", this.token, preferredLanguageCode);
            } else {
                // A null table falls back to "EN" for both "lang" and the translations request.
                this.activity.prefs.edit().putString("lang", Utils.encrypt("EN")).commit();
                translationsEditor = this.activity.prefs.edit();
                translations = this.apiService.getTranslations("GetTranslations", this.token, "EN");
            }
            // The editor is created here and is filled and committed by the next step.
            translations.enqueue(new SelectLangLocActivity$3(this.activity, translationsEditor));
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
