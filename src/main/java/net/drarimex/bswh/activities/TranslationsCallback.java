/*
 * Third request of the login chain: writes each translation text from the reply into preferences
 * through the editor LanguagesCallback created, then continues with
 * PasswordActivity.loadServiceDefinition. Texts for the requested language are stored under their
 * own names. A failed call continues the same way without saving anything.
 */
package net.drarimex.bswh.activities;

import android.content.SharedPreferences;

import java.net.URLDecoder;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import net.drarimex.bswh.App;
import net.drarimex.bswh.model.CallbackTranslations;
import net.drarimex.bswh.model.Text;

public class TranslationsCallback implements Callback<CallbackTranslations> {
        /**
         * Editor opened by LanguagesCallback; nothing reaches the preferences until the commit
         * below.
         */
        public final SharedPreferences.Editor editor;
        public final PasswordActivity activity;

        public TranslationsCallback( final PasswordActivity activity, final  SharedPreferences.Editor editor) {
            this.activity = activity;
            this.editor = editor;
        }

        @Override
        public void onFailure(Call<CallbackTranslations> call,Throwable t) {
            // loadServiceDefinition receives the app name from App, the same value LoginCallback
            // sent with the languages request.
            this.activity.loadServiceDefinition(App.instance.appName);
        }

        @Override
        public void onResponse(Call<CallbackTranslations> call,Response<CallbackTranslations> response) {
            if (response.isSuccessful()) {
                final CallbackTranslations translations = response.body();
                if (translations.getRequestedLang().getTable() != null) {
                    for (Text text : translations.getRequestedLang().getTable()) {
                        try {
                            final String refName = text.getRefName();
                            // Values arrive URL-encoded; a text whose decoding throws, for example
                            // one ending in a lone %, is left out without stopping the loop.
                            final String refValue = URLDecoder.decode(text.getRefValue(), "UTF-8");
                            // A later text with the same refName overwrites an earlier one.
                            this.editor.putString(refName, refValue);
                        }
                        catch (final Exception e) {
                            e.getMessage();
                        }
                    }
                }
                // English texts are stored under an "EN:" prefix
                if (translations.getEN() != null && translations.getEN().getTable() != null) {
                    for (Text text : translations.getEN().getTable()) {
                        try {
                            final String refName = text.getRefName();
                            final String refValue = URLDecoder.decode(text.getRefValue(), "UTF-8");
                            this.editor.putString("EN:" + refName, refValue);
                        }
                        catch (final Exception e) {
                            e.getMessage();
                        }
                    }
                }
                // A single commit writes both groups of texts together.
                this.editor.commit();
            }
            // This is reached even when response.isSuccessful() is false.
            this.activity.loadServiceDefinition(App.instance.appName);
        }
    }
