package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.IOppoExService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's part: what the device and the other apps would provide, set up in Robolectric.
 */
public final class Host {
    public static OppoExService exService;

    public static void registerStandIns() {
        exService = new OppoExService();
        ShadowServiceManager.addBinderService("OPPOExService", IOppoExService.class, exService);
        Robolectric.setupContentProvider(SafeProvider.class, SafeProvider.AUTHORITY);
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        installPackage("com.oppo.market", 5100);
    }

    public static PackageInfo installPackage(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }
}
