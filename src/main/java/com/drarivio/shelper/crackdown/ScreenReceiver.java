/*
 * Maps the three screen broadcasts the manager registers for to its screen-off, screen-on and
 * user-present handlers, and ignores every other action. It is registered without a scheduler, so
 * onReceive runs on the main thread.
 */
package com.drarivio.shelper.crackdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivio.shelper.crackdown.util.Logger;

final class ScreenReceiver extends BroadcastReceiver {
    private CrackdownManager manager;

    ScreenReceiver(CrackdownManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.logInfo("OplusCrackdownManager", "register onReceive intent = " + intent);
        // Comparing from the constant side keeps a null action from throwing.
        if ("android.intent.action.OPPO_SCREEN_OFF".equals(intent.getAction())) {
            Logger.logInfo("OplusCrackdownManager", "oppo_screen_off");
            manager.onScreenOff();
        } else if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
            Logger.logInfo("OplusCrackdownManager", "screen_on");
            manager.onScreenOn();
        } else if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            Logger.logInfo("OplusCrackdownManager", "screen_unlock");
            manager.onUserPresent();
        }
    }
}
