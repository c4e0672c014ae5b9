/*
 * Decides, for each activity start the system reports, whether to allow it, and records that
 * decision. activityStarting holds the manager's lock while it runs an ordered chain of checks
 * against shared manager state: the monitor flag, the interaction flag, the last interactive
 * package and the top component. It fills a ReportInfo with the outcome and reason, then uploads
 * it whether or not the start is allowed. Some blocked starts hand work to EncryptAbortRunnable on
 * the manager's message handler.
 */
package com.drarivio.shelper.crackdown;

import android.app.IActivityController;
import android.content.ComponentName;
import android.content.Intent;

import com.drarivio.shelper.crackdown.dcs.DcsUploader;
import com.drarivio.shelper.crackdown.dcs.ReportInfo;
import com.drarivio.shelper.crackdown.util.Logger;

final class ActivityStartInterceptor extends IActivityController.Stub {
    /**
     * Shared state read and written by activityStarting, which must hold manager.lock while doing
     * so.
     */
    final CrackdownManager manager;

    ActivityStartInterceptor(CrackdownManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean activityResuming(String pkg) {
        // Resumes are allowed unconditionally.
        return true;
    }

    @Override
    public final boolean activityStarting(Intent intent, String pkg) {
            Logger.logInfo("OplusCrackdownManager", "activityStarting intent = " + intent + " pkg = " + pkg + " mMonitor = " + manager.monitorEnabled + " mUserInteractive = " + manager.userInteractive + " mLastInteractive = " +manager.lastPackage);
            boolean allow = false;
            // The whole check, including the upload, runs under manager.lock so the flags and
            // lastPackage read and written below stay consistent with other users of that lock.
            synchronized (manager.lock) {
                ReportInfo info = new ReportInfo();
                ComponentName cpn = intent.getComponent();
                info.component = cpn;
                info.lastScreenonTop=manager.topComponent;
                info.type = "firewall";
                info.keyguardSecure = manager.keyguardSecure;
                // With monitoring off every start is allowed, and the report is still uploaded
                // with no reason or intercept value set.
                if (manager.monitorEnabled) {
                    int encryptResult = manager.getEncryptCount(cpn);
                    // Order matters: a blacklist match blocks even a foreground start, and the
                    // top-package check wins over the encrypt list.
                    if (manager.isBlacklisted(cpn)) {
                        info.reason = "blacklist";
                        allow = false;
                        info.intercept = true;
                    } else if(manager.isTopPackage(cpn)) {
                        allow = true;
                        info.reason = "ignore_top";
                        info.intercept = false;
                    } else {
                        if(encryptResult > 0) {
                            Logger.logDebug("OplusCrackdownManager", "abortForEncrypt match encrypt list -- intercept");
                            allow = false;
                            info.reason = "abort_encrypt";
                            info.intercept = true;
                            // Only a result of 2 also posts a notification, which runs later on
                            // the handler; for example, a result of 1 blocks silently.
                            if (encryptResult == 2) {
                                manager.messageHandler.post(new EncryptAbortRunnable(this, intent, pkg));
                            }
                        } else if (manager.userInteractive) {
                            // While the user is interacting, the started package is remembered, so
                            // once the flag is cleared later starts by the same pkg still pass
                            // through the next branch.
                            manager.lastPackage = pkg;
                            allow = true;
                            info.reason =  "interactive";
                            info.intercept = false;
                        } else if (manager.lastPackage != null && pkg.equals(manager.lastPackage)) {
                            Logger.logInfo("OplusCrackdownManager", "skip for same lastinteractive");
                            allow = true;
                            info.reason =  "related_interactive";
                            info.intercept = false;
                        } else if (manager.isUserOpen(cpn)) {
                            info.reason = "user_open";
                            allow = true;
                            info.intercept = false;
                        } else if (CrackdownManager.isLauncherOrHomeIntent(manager, intent)) {
                            info.reason = "match_intent";
                            allow = true;
                            info.intercept = false;
                        } else if (manager.isSystemApp(pkg)) {
                            allow = true;
                            info.reason = "system_app";
                            info.intercept = false;
                        } else if (manager.checkPolicy(intent, cpn, info)) {
                            allow = true;
                            info.intercept = false;
                        } else {
                            // No rule matched, so the start is blocked and info.reason keeps
                            // whatever the earlier steps left in it.
                            allow = false;
                            info.intercept = true;
                        }
                    }
                } else {
                    allow = true;
                }

                Logger.logInfo("OplusCrackdownManager", "activityStarting allowStart = " + allow + " cpn = " + cpn);
                // Every decision is uploaded, allowed or not, while the lock is still held.
                DcsUploader.getInstance().upload(info);
                return allow;
            }
    }

    /**
     * The remaining callbacks return constants and do no work; only activityStarting makes a
     * decision.
     */
    @Override
    public final boolean appCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) {
        return true;
    }

    @Override
    public final int appEarlyNotResponding(String processName, int pid, String annotation) {
        return 0;
    }

    @Override
    public final int appNotResponding(String processName, int pid, String processStats) {
        return 0;
    }

    @Override
    public final int systemNotResponding(String msg) {
        return 0;
    }
}
