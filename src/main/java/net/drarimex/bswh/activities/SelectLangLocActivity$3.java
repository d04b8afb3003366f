package net.drarimex.bswh.activities;

import android.content.SharedPreferences;

import java.net.URLDecoder;

import k.a0;
import k.d_2;
import k.f_2;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.Text;

/**
 * Writes translations into the editor handed over by the languages step, then always continues to
 * loadServiceDefinition.
 */
public class SelectLangLocActivity$3 implements f_2<CallbackTranslations> {
    public final SelectLangLocActivity activity;
    public final SharedPreferences.Editor editor;

    public SelectLangLocActivity$3(SelectLangLocActivity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void a(d_2<CallbackTranslations> call, Throwable t) {
        // Continues without storing any translations.
        this.activity.loadServiceDefinition(App.instance.appName);
    }

    @Override
    public void b(d_2<CallbackTranslations> call, a0<CallbackTranslations> response) {
        if (response.a()) {
            CallbackTranslations callback = response.b;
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
