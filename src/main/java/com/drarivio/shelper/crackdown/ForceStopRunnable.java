/*
 * Force-stops a component's package, either at once or only once that package holds the window
 * focus. With forceStop false it reads the current focus package. When no package has focus yet,
 * it reposts a fresh non-forcing copy of itself on the manager's handler after one second, and
 * repeats until some package has focus. If the focused package matches, it stops that package;
 * otherwise it does nothing more.
 */
package com.drarivio.shelper.crackdown;

import android.content.ComponentName;
import android.text.TextUtils;

import com.drarivio.shelper.crackdown.util.Logger;

final class ForceStopRunnable implements Runnable {
    private CrackdownManager manager;
    private ComponentName component;
    private boolean forceStop;

    public ForceStopRunnable(CrackdownManager manager, ComponentName component, boolean forceStop) {
        this.manager = manager;
        this.component = component;
        this.forceStop = forceStop;
    }

    @Override
    public final void run() {
        // A null component makes the runnable a no-op.
        if (this.component != null) {
            if (this.forceStop) {
                Logger.logInfo("OplusCrackdownManager", "forceStop rightnow");
                CrackdownManager.forceStopPackage(this.manager, this.component);
                return;
            }
            String focus = CrackdownManager.getCurrentFocusPackage();
            Logger.logInfo("OplusCrackdownManager", "checkguardoclude focus = " + focus + " mPackageName = " + this.component.getPackageName());
            if (TextUtils.isEmpty(focus)) {
                // No focused window yet; check again later.
                this.manager.handler.postDelayed(new ForceStopRunnable(this.manager, this.component, false), 1000);
            } else if (focus.equals(this.component.getPackageName())) {
                CrackdownManager.forceStopPackage(this.manager, this.component);
            }
        }
    }
}
