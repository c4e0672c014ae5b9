package android.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;

public class OppoActivityManager {
    /**
     * Always returns a component whose package and class names are both empty.
     */
    public ComponentName getTopActivityComponentName() {
        return new ComponentName("", "");
    }

    public ApplicationInfo getTopApplicationInfo() {
        return new ApplicationInfo();
    }

    public void setSecureController(IActivityController iActivityController) {}
}
