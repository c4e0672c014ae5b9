/*
 * Ends the user-interaction window. It clears the manager's interaction flag, then re-registers
 * the activity controller if monitoring is on, the controller is available and no monkey test is
 * running.
 */
package com.drarivio.shelper.crackdown;

import android.app.ActivityManager;

import com.drarivio.shelper.crackdown.util.Logger;

final class UserInteractiveRunnable implements Runnable {
    private CrackdownManager manager;

    UserInteractiveRunnable(CrackdownManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        Logger.logInfo("OplusCrackdownManager", "UserInteractiveRunnable clear, mMonitor=" + this.manager.monitorEnabled);
        this.manager.userInteractive = false;
        if (this.manager.monitorEnabled && this.manager.isActivityControllerAvailable() && !ActivityManager.isUserAMonkey()) {
            this.manager.registerActivityController();
        }
    }
}
