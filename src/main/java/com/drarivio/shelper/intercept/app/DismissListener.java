/*
 * Treats any dismissal of the choice dialog that no button has already handled as a user cancel.
 */
package com.drarivio.shelper.intercept.app;

import android.content.DialogInterface;

import com.drarivio.shelper.intercept.util.ColorLogger;

final class DismissListener implements DialogInterface.OnDismissListener {
    private ColorMainActivity activity;

    DismissListener(ColorMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        ColorLogger.info(ColorMainActivity.TAG, "onDismiss");
        // Both button paths null activity.dialog before dismissing, so only other dismissals reach
        // this report.
        if (activity.dialog != null) {
            activity.reportResult("user_cancel");
            activity.dismissDialogAndFinish();
        }
    }
}
