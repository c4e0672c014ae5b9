/*
 * Activity-manager calls that do no work: the top component has empty package and class names,
 * application info is freshly constructed, and the controller setter ignores its argument.
 */
package android.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.RemoteException;

public class OppoActivityManager {
    public ComponentName getTopActivityComponentName() throws RemoteException {
        return new ComponentName("", "");
    }

    public ApplicationInfo getTopApplicationInfo() {
        return new ApplicationInfo();
    }

    public void setSecureController(IActivityController iActivityController) throws RemoteException {}
}
