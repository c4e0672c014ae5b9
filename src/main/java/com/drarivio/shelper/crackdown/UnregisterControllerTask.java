/*
 * A Runnable that handleUpdateEncrypts posts so that the activity controller is unregistered on
 * the "keyguardstate" thread.
 */
package com.drarivio.shelper.crackdown;

final class UnregisterControllerTask implements Runnable {
    private CrackdownManager manager;

    UnregisterControllerTask(CrackdownManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.unregisterActivityController();
    }
}
