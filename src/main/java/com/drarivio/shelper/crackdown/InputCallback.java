/*
 * Receives input events from the extended service while the manager has it registered. It turns
 * pointer taps made during monitoring into user-interaction signals, which exempt activity starts
 * for about one second.
 */
package com.drarivio.shelper.crackdown;

import android.os.IOppoExInputCallBack;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.drarivio.shelper.crackdown.util.Logger;

final class InputCallback extends IOppoExInputCallBack.Stub {
    private CrackdownManager manager;

    InputCallback(CrackdownManager manager) {
        super();
        this.manager = manager;
    }

    /**
     * Only pointer-class motion events count. Only ACTION_DOWN and ACTION_UP are taken, so moves
     * are ignored, and each tap yields two interactive signals.
     */
    public final void onInputEvent(InputEvent inputEvent) {
        if (inputEvent instanceof MotionEvent && (inputEvent.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            MotionEvent motionEvent = (MotionEvent) inputEvent;
            // monitorEnabled is volatile and is read again before acting. handleUserInteractive
            // runs on this binder thread and takes the manager's lock.
            if (manager.monitorEnabled && motionEvent != null
                    && (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                Logger.logInfo("OplusCrackdownManager", "motionEvent = " + motionEvent.getAction() + " mMonitor = " + manager.monitorEnabled);
                if (manager.monitorEnabled) {
                    CrackdownManager.handleUserInteractive(manager);
                }
            }
        }
    }
}
