/*
 * Persists the ConfigManager's current config by calling writeConfig on the thread of the handler
 * it is posted to, which scheduleWrite makes the ColorBgThread handler.
 */
package com.drarivio.shelper.crackdown.lockscreen;

import com.drarivio.shelper.crackdown.util.Logger;

final class ConfigWriteRunnable implements Runnable {
    private ConfigManager owner;

    ConfigWriteRunnable(ConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Logger.logInfo("OplusLockScreenRestrictConfig", "run write config to xml");
        this.owner.writeConfig();
    }
}
