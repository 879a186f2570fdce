/*
 * Shows a message dialog as soon as a subclass is constructed and routes the button presses to the
 * subclass's onYes and onCancel. Callers usually subclass it anonymously and implement both
 * callbacks. The dialog is built only while the activity is not finishing, so nothing is shown for
 * an activity that is closing.
 */
package com.dalvera.voj.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dalvera.voj.R;

public abstract class JAlertConfirm {

    /**
     * Defaults to showing the cancel button as well as the OK button.
     */
    public JAlertConfirm(final Activity activity, String message) {
        this(activity, message, true);
    }

    public JAlertConfirm(final Activity activity, String message, boolean isNegativeButton) {
        // When the activity is finishing, the constructor does nothing and neither callback ever
        // runs.
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onYes();
                }
            });
            if (isNegativeButton) {
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onCancel();
                    }
                });
            }

            // Back or an outside tap dismisses the dialog without calling either callback, since
            // no cancel listener is set.
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    public abstract void onYes();

    public abstract void onCancel();
}
