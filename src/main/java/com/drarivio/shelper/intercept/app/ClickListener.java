/*
 * Turns the two buttons of the activity's choice dialog into outcomes. The positive button reports
 * "oppo_store", asks the store launcher to open the pending package when it reports support, then
 * closes the activity. The negative button reports a user click and hands off to the original
 * intent.
 */
package com.drarivio.shelper.intercept.app;

import android.content.DialogInterface;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.store.launch.api.StoreLauncher;

final class ClickListener implements DialogInterface.OnClickListener {
    private ColorMainActivity activity;

    ClickListener(ColorMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                activity.reportResult("oppo_store");
                StoreLauncher.init("YOUR_APP_SECRET", "20");
                // When this check is false no store request is made, but the activity still closes
                // below, so a positive click always ends the activity.
                boolean isSupport = StoreLauncher.isSupported(activity, "mk", "/dtd");
                ColorLogger.debug(ColorMainActivity.TAG, "startOppoStore pkgName=" + activity.pendingPkg
                        + " autoDown=false" + " isSupport=" + isSupport);
                if (isSupport) {
                    StoreLauncher.newRequest().setContext(activity).setScheme("oaps").setHost("mk").setPath("/dtd")
                            .toParams().setPackageName(activity.pendingPkg).toRequest()
                            .setSource("gp").build().launch();
                }
                activity.dismissDialogAndFinish();
                break;
            }
            // The negative path closes the activity through launchCallerIntent, which dismisses
            // the dialog and finishes on its own. Any other button value does nothing, since the
            // activity sets only these two buttons.
            case DialogInterface.BUTTON_NEGATIVE: {
                activity.reportResult("other_store_user_click");
                activity.launchCallerIntent();
                break;
            }
        }
    }
}
