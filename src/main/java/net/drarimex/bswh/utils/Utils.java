/*
 * Collects app-wide helpers: AES string encryption with the application's secretKey, UTC and local
 * date formatting, localized lookups in SharedPreferences, keyboard control and navigation to
 * LoginActivity. encrypt and decrypt both use the key held by App.instance, so that instance must
 * exist before either is called.
 */
package net.drarimex.bswh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.crypto.Cipher;

import net.drarimex.bswh.App;
import net.drarimex.bswh.activities.LoginActivity;

public class Utils {

    /**
     * Null maps to null and empty to empty. Other input is Base64-decoded, AES-decrypted and read
     * as UTF-8. A failed decryption also logs the user out, so callers must cope with a null
     * result while the app is closing.
     */
    public static String decrypt(String encrypted) {
        if (encrypted != null) {
            if (!encrypted.isEmpty()) {
                try {
                    // Plain AES lets the provider choose the mode and padding; encrypt uses the
                    // same transformation string, so the two stay compatible.
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.DECRYPT_MODE, App.instance.secretKey);
                    return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();

                    // Decryption failed: wipe stored data and session, then return to login
                    SharedPreferences.Editor editor = App.instance.getSharedPreferences("BSWH", Context.MODE_PRIVATE).edit();
                    editor.clear();
                    editor.commit();

                    CookieManager.getInstance().removeAllCookies(null);
                    CookieManager.getInstance().flush();

                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context, not from an activity.
                    Intent i = new Intent(App.instance, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.instance.startActivity(i);

                    App.finalizeApp();

                    return null;
                }
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * Mirrors decrypt: null and empty pass through, and other text is UTF-8 encoded, AES-encrypted
     * and Base64-encoded. Failures return null without touching stored data.
     */
    public static String encrypt(String decrypted) {
        if (decrypted != null) {
            if (!decrypted.isEmpty()) {
                try {
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.ENCRYPT_MODE, App.instance.secretKey);
                    return Base64.encodeToString(cipher.doFinal(decrypted.getBytes("UTF-8")), Base64.DEFAULT);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    public static String getCurrentTimestamp() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        return simpleDateFormat.format(new Date());
    }

    /**
     * Prefers the upper-cased key. Only if that is absent does it try the key as given, then EN:
     * plus that key, then the key itself. For key save with no SAVE or save entry but with EN:save
     * stored, the EN:save value is returned.
     */
    public static String getLocalizedString(String key, SharedPreferences sharedPreferences) {
        return (sharedPreferences.getString(key.toUpperCase(), null) != null) ?
                sharedPreferences.getString(key.toUpperCase(), sharedPreferences.getString("EN:" + key.toUpperCase(), key)) :
                sharedPreferences.getString(key, sharedPreferences.getString("EN:" + key, key));
    }

    public static void showKeyboard(Context context, View viewToFocus){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_FORCED);
    }

    public static void hideKeyboard(Context context, View focusedView){
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * The context must be an Activity, because it is cast so the current screen can finish after
     * login starts.
     */
    public static void redirectToLogin(Context context){
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity)context).finish();
    }

    public static Drawable getDrawable(int id){
        return App.instance.getResources().getDrawable(id, null);
    }

    /**
     * Both formats use UTC, so only the layout changes, not the clock time: 09:05 read as HH:mm
     * and written as H.mm gives 9.05. A parse failure is logged and gives null.
     */
    public static String convertDateFormat(String date, String incommingFormat, String outgoingFormat) {
        SimpleDateFormat mIncommingDateFormat = new SimpleDateFormat(incommingFormat);
        mIncommingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat mOutgoingDateFormat = new SimpleDateFormat(outgoingFormat);
        mOutgoingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date dateObject;
        String formatedDate = null;
        try {
            dateObject = mIncommingDateFormat.parse(date);
            formatedDate = mOutgoingDateFormat.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * Parses the date as UTC and writes it in the device's default zone; a parse failure gives
     * null.
     */
    public static String convertDateToLocal(String date, String incommingFormat, String outgoingFormat) {
        SimpleDateFormat mIncommingDateFormat = new SimpleDateFormat(incommingFormat);
        mIncommingDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat mOutgoingDateFormat = new SimpleDateFormat(outgoingFormat);
        mOutgoingDateFormat.setTimeZone(TimeZone.getDefault());
        Date dateObject;
        String formatedDate = null;
        try {
            dateObject = mIncommingDateFormat.parse(date);
            formatedDate = mOutgoingDateFormat.format(dateObject);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatedDate;
    }

    /**
     * Upper-cases the first character, lower-cases the rest and then drops every dot, so aBC.d
     * gives Abcd. Empty input gives empty, and null throws NullPointerException.
     */
    public static String formatName(String input){
        if (input.length() > 0)
            return input.substring(0,1).toUpperCase().concat(input.substring(1, input.length()).toLowerCase()).replace(".", "");
        return "";
    }

    /**
     * Uses the same casing as formatName without removing dots, so hELLO gives Hello.
     */
    public static String capitalize(String input){
        if (input.length() > 0)
            return input.substring(0,1).toUpperCase().concat(input.substring(1, input.length()).toLowerCase());
        return "";
    }
}
