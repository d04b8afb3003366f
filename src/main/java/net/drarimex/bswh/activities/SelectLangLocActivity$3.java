package net.drarimex.bswh.activities;

import android.content.SharedPreferences;

import java.net.URLDecoder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.Text;

/**
 * Writes translations into the editor handed over by the languages step, then always continues to
 * loadServiceDefinition.
 */
public class SelectLangLocActivity$3 implements Callback<CallbackTranslations> {
    public final SelectLangLocActivity activity;
    public final SharedPreferences.Editor editor;

    public SelectLangLocActivity$3(SelectLangLocActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onFailure(Call<CallbackTranslations> call, Throwable t) {
        // Continues without storing any translations.
        this.activity.loadServiceDefinition(App.instance.appName);
    }

    @Override
    public void onResponse(Call<CallbackTranslations> call, Response<CallbackTranslations> response) {
        if (response.isSuccessful()) {
            CallbackTranslations callback = response.body();
            if (callback.getRequestedLang().getTable() != null) {
                for (Text t : callback.getRequestedLang().getTable()) {
                    try {
                        // Requested-language strings are stored under their plain refName. A value
                        // that fails to decode is skipped without stopping the loop.
                        this.editor.putString(t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            }
            // English strings go under an "EN:" prefix, for example "EN:title", so they sit
            // alongside the requested language.
            for (Text t : callback.getEN().getTable()) {
                try {
                    this.editor.putString("EN:" + t.getRefName(), URLDecoder.decode(t.getRefValue(), "UTF-8"));
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            // A single commit covers both sets of entries.
            this.editor.commit();
        }
        this.activity.loadServiceDefinition(App.instance.appName);
    }
}
