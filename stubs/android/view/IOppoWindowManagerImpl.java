/*
 * Stand-in for the device's vendor window manager, which stock Android lacks. It answers the
 * package that holds window focus as its host set it, none until then.
 */
package android.view;

import android.os.RemoteException;

public class IOppoWindowManagerImpl {
    private static volatile String currentFocus;

    public IOppoWindowManagerImpl() {
    }

    public String getCurrentFocus() throws RemoteException {
        return currentFocus;
    }

    /** The host's part: the window system moved focus to this package. */
    public static void setCurrentFocus(String packageName) {
        currentFocus = packageName;
    }
}
