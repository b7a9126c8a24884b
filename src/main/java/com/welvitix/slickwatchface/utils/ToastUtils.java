/*
 * Shows short toasts from a string or a string resource and offers debug variants. The resource-id
 * debug overload resolves its text and forwards it to the CharSequence overload.
 */
package com.welvitix.slickwatchface.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    @SuppressLint("ShowToast")
    public static void debugToast(Context context, CharSequence text, int duration) {
    }

    public static void debugShortToast(Context context, CharSequence text) {
    }

    public static void debugToast(Context context, int idString, int duration) {
        if (context != null) {
            // A null context skips the lookup, since getString needs one.
            String text = context.getString(idString);
            debugToast(context, text, duration);
        }
    }

    public static void showToast(Context context , String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context , int textID){
        Toast.makeText(context, context.getString(textID), Toast.LENGTH_SHORT).show();
    }
}
