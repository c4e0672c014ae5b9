/*
 * Registered with the activity manager by the manager's constructor. Each time a process gains
 * foreground activities while monitoring is on, it looks up the current top activity and queues it
 * for an intercept decision. The component passed on is the system-wide top activity, not one
 * looked up from the reporting pid.
 */
package com.drarivio.shelper.crackdown;

import android.app.IProcessObserver;
import android.content.ComponentName;

import com.drarivio.shelper.crackdown.util.Logger;

final class ProcessObserver extends IProcessObserver.Stub {
    private CrackdownManager manager;

    ProcessObserver(CrackdownManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
        Logger.logInfo("OplusCrackdownManager", "onForegroundActivitiesChanged foregroundActivities = " + foregroundActivities + " monitor = " + manager.monitorEnabled);
        if (foregroundActivities && manager.monitorEnabled) {
            ComponentName topCpn = manager.getTopComponent();
            Logger.logInfo("OplusCrackdownManager", "onForegroundActivitiesChanged foregroundActivity = " + foregroundActivities + " topCpn = " + topCpn);
            // The callback delivers pid then uid, while onActivityChanged takes uid then pid, so
            // the order is swapped here.
            manager.onActivityChanged(uid, pid, topCpn);
        }
    }

    @Override
    public final void onProcessDied(int pid, int uid) {
    }

    // Only foreground activities matter here; process starts and foreground services are ignored.
    @Override
    public final void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
    }

    @Override
    public final void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }
}
