/*
 * For the compiler only: the vendor framework's ApplicationPackageManager has
 * setInterceptRuleInfos, stock Android's does not. At run time android-all's class is used, and
 * ConfigWriteTask's NoSuchMethodError catch handles the missing method.
 */
package android.app;

import android.content.pm.PackageManager;

import com.color.intercept.ColorRuleItem;

import java.util.List;

public abstract class ApplicationPackageManager extends PackageManager {
    public abstract boolean setInterceptRuleInfos(List<ColorRuleItem> rules);
}
