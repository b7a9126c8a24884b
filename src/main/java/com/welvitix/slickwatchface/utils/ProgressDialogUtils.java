/*
 * Keeps one progress dialog in a static field shared by every caller, and showing a new dialog
 * first tries to dismiss the current one. Showing is skipped for a null or finishing Activity, and
 * dismissing is skipped for a null or destroyed one.
 */
package com.welvitix.slickwatchface.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtils {

    private static ProgressDialog progressDialog = null;

    public static void alertProgress(Activity context, int messageId) {
        if (shouldShowAlert(context)) {
            String msg = context.getString(messageId);
            alertProgress(context, msg);
        }
    }

    public static void alertProgress(Activity context, String message) {
        if (shouldShowAlert(context)) {
            dismissProgress(context);
            // Back presses are swallowed and the dialog is neither cancelable nor closed by
            // outside touches, so only dismissProgress closes it.
            progressDialog = new ProgressDialog(context) {
                @Override
                public void onBackPressed() {
                    // back while in application, do nothing
                }
            };
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void dismissProgress(Activity context) {
        if (progressDialog != null && progressDialog.isShowing() && context != null) {
            if (!context.isDestroyed()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean shouldShowAlert(Activity context) {
        return context != null && !context.isFinishing();
    }
}
