/*
 * Runs on the background handler after a config update: it first persists the shared
 * InterceptConfig to its XML file, then, if a config was loaded, hands its rule list to the
 * package manager, or null when the support flag is false. The task holds its InterceptConfig and
 * reads that object's package-private config and context fields directly.
 */
package com.drarivio.shelper.intercept.config;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager;

import com.color.intercept.ColorRuleItem;
import com.drarivio.shelper.intercept.util.ColorLogger;

import java.util.List;

final class ConfigWriteTask implements Runnable {

    private InterceptConfig config;

    ConfigWriteTask(InterceptConfig config) {
        this.config = config;
    }

    @Override
    public final void run() {
        ColorLogger.info("ColorInterceptConfig", "run write config to xml");
        config.writeConfig();
        // Skipped when no config was ever loaded, so the package manager is left untouched.
        if (config.config != null) {
            PackageManager pm = config.context.getPackageManager();
            boolean isApplicationpm = pm instanceof ApplicationPackageManager;

            ColorLogger.info("ColorInterceptConfig",
                    "pm = " + pm + " isApplicationpm = " + (isApplicationpm ? "true" : false));

            ApplicationPackageManager appPm = null;
            if (pm instanceof ApplicationPackageManager) {
                appPm = (ApplicationPackageManager)pm;
            }
            try {
                ColorLogger.info("ColorInterceptConfig",
                        "updateFrameworkInfo support = " + config.config.isSupport());
                // With support="false" in the XML, null is passed here even if rules were read
                // into the list.
                List<ColorRuleItem> rules = config.config.isSupport() ? config.config.rules : null;
                if (appPm != null) {
                    ColorLogger.info("ColorInterceptConfig",
                            "setInterceptRuleInfos success = "
                                    + appPm.setInterceptRuleInfos(rules));
                    return;
                } else {
                    ColorLogger.error("ColorInterceptConfig",
                            "setInterceptRuleInfos failed mApm null");
                    return;
                }
            } catch (NoSuchMethodError error) {
                ColorLogger.error("ColorInterceptConfig",
                        "setInterceptRuleInfos failed NoSuchMethodError");
                return;
            } catch (Exception exception) {
                ColorLogger.error("ColorInterceptConfig",
                        "setInterceptRuleInfos failed e");
                exception.printStackTrace();
            }
        }
    }
}
