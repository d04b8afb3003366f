package common.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message to the user as a long toast.
 */
public final class ToastHelper {

    public static void showResource(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
