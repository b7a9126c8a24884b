package com.welvitix.slickwatchface.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.welvitix.slickwatchface.R;

/**
 * Simple dialogs: a message with one OK button, and the refresh-interval picker.
 */
public class AlertUtils {

    public static final int MIN_UPDATE_INTERVAL_HOURS = 1;
    public static final int MAX_UPDATE_INTERVAL_HOURS = 24;

    public interface OnUpdateIntervalValueChanged {
        void onUpdateIntervalValueChanged(int newValue);
    }

    public static void alert(Context context, int titleId, int messageId) {
        alert(context, titleId, messageId, null);
    }

    /**
     * okListener runs when OK is pressed; null just closes the dialog.
     */
    public static void alert(Context context, int titleId, int messageId,
                             DialogInterface.OnClickListener okListener) {
        alert(context, context.getString(titleId), context.getString(messageId), okListener);
    }

    public static void alert(Context context, String title, String message) {
        alert(context, title, message, null);
    }

    private static void alert(Context context, String title, String message,
                              DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .show();
    }

    /**
     * Number picker of whole hours, 1 to 24, starting at currentValue. OK reports the picked
     * value; Cancel reports nothing.
     */
    public static void alertUpdateInterval(Activity activity,
                                           final OnUpdateIntervalValueChanged listener,
                                           int currentValue) {
        View view = activity.getLayoutInflater().inflate(R.layout.update_interval_dialog, null);
        final NumberPicker picker = (NumberPicker) view.findViewById(R.id.update_interval_picker);
        picker.setMinValue(MIN_UPDATE_INTERVAL_HOURS);
        picker.setMaxValue(MAX_UPDATE_INTERVAL_HOURS);
        picker.setWrapSelectorWheel(false);
        picker.setValue(currentValue);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.refresh_interval)
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits a value typed into the picker's text field.
                        picker.clearFocus();
                        if (listener != null) {
                            listener.onUpdateIntervalValueChanged(picker.getValue());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
