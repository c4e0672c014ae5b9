package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IOppoExService;
import android.os.Looper;
import android.view.IOppoWindowManagerImpl;

import com.drarivio.shelper.crackdown.CrackdownManager;
import com.drarivio.shelper.crackdown.dcs.DcsUploader;
import com.drarivio.shelper.intercept.ColorInterceptManager;
import com.drarivio.shelper.intercept.config.InterceptConfig;
import com.drarivio.shelper.trafficProtect.TrafficProtectTracker;
import com.sdk.stat.upload.EventUploader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The host's part: what the device and the other apps would provide, set up in Robolectric. The
 * start uses registerStandIns; tests use setUp and tearDown, which also give each test fresh app
 * singletons and leave the app's files outside the build folder as they were.
 */
public final class Host {
    public static final String CONFIG_LIST = "sys_traffic_protecter_config_list";
    public static final String STORE = "com.oppo.market";
    public static final String REGION = "IN";
    public static final File APP_DIR = new File("/data/oppo/coloros/trafficProtect");

    public static OppoExService exService;
    private static File createdTop;
    private static File backup;

    public static void registerStandIns() {
        exService = new OppoExService();
        // Each call replaces the service, so callbacks registered in an earlier test never receive
        // this test's input events.
        ShadowServiceManager.addBinderService("OPPOExService", IOppoExService.class, exService);
        Robolectric.setupContentProvider(SafeProvider.class, SafeProvider.AUTHORITY);
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        // Version 5100 is the default; a test that needs another store version calls installStore
        // again.
        installStore(5100);
    }

    /** The OPPO store, another app: its page views, the OAPS one and the legacy market:// one. */
    public static void installStore(int versionCode) {
        installPackage(STORE, versionCode);
        ComponentName main = new ComponentName(STORE, STORE + ".Main");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents only resolve to filters that list CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("oaps");
        // One filter with both schemes matches a view intent for either oaps: or market: links.
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(main, filter);
    }

    public static PackageInfo installPackage(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
        return info;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() throws Exception {
        for (Class<?> type : new Class<?>[] {CrackdownManager.class, DcsUploader.class,
                ColorInterceptManager.class, InterceptConfig.class, TrafficProtectTracker.class}) {
            // Only fields typed as the class itself are cleared, so the next access builds a fresh
            // instance; fields of other types keep their values.
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        IOppoWindowManagerImpl.setCurrentFocus(null);
        // Reset so that tearDown never restores or deletes what an earlier test recorded.
        createdTop = null;
        backup = null;
        if (APP_DIR.exists()) {
            backup = Files.createTempDirectory("shelper-data").toFile();
            copy(APP_DIR, backup);
        } else {
            // The loop ends on the topmost missing ancestor. With /data present and /data/oppo
            // absent, createdTop is /data/oppo, so tearDown removes every folder the app created.
            for (File dir = APP_DIR; dir != null && !dir.exists(); dir = dir.getParentFile()) {
                createdTop = dir;
            }
        }
        registerStandIns();
        // The region matches REGION, so the domain entry that interceptConfig writes is the one
        // the app selects.
        ShadowSystemProperties.override("persist.sys.oppo.region", REGION);
        // The system sends the screen broadcasts, holding the permission the guard asks of senders.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
    }

    public static void tearDown() throws Exception {
        // This settles first so the app's threads finish writing files before they are restored or
        // deleted, and before their loopers quit.
        settle();
        // The threads of this test's guard and uploader end with them.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            String name = looper.getThread().getName();
            if (name.equals("keyguardstate") || name.equals("upload_dcs")) {
                looper.quit();
            }
        }
        // APP_DIR is deleted before the copy, so files this test added do not survive.
        if (backup != null) {
            delete(APP_DIR);
            copy(backup, APP_DIR);
            delete(backup);
        } else if (createdTop != null) {
            delete(createdTop);
        }
    }

    /**
     * Only one level is copied, and a subdirectory arrives empty.
     */
    private static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Runs what is due on every looper, the main one and the app's background threads. */
    public static void idle() {
        // Three passes let a message that one looper posts to another during a pass still run
        // before this returns.
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers quit by tearDown belong to dead threads and are skipped.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** Lets the app's threads finish what they were handed. */
    public static void settle() throws InterruptedException {
        // App threads run on their own, so idling alone is not enough. Five rounds of 40 ms give
        // them about 200 ms of wall time.
        for (int i = 0; i < 5; i++) {
            idle();
            Thread.sleep(40);
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms allow about 10 s before the timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // This checks again, so a condition that became true on the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The maps of the events reported to the ROM's statistics service under this event id. */
    public static List<JSONObject> reports(String eventId) {
        List<JSONObject> maps = new ArrayList<>();
        ShadowContentResolver resolver = shadowOf(app().getContentResolver());
        // Every insert since the test began is scanned in order, so repeated events appear once
        // each. A "map" value that is not JSON fails the test.
        for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
            ContentValues values = insert.getContentValues();
            if (EventUploader.CONTENT_URI.equals(insert.getUri()) && eventId.equals(values.getAsString("eventID"))) {
                try {
                    maps.add(new JSONObject(values.getAsString("map")));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return maps;
    }

    /** Puts a config list into the ROM update provider, as the ROM update service does. */
    public static void putRomConfig(int version, String xml) {
        ContentValues values = new ContentValues();
        values.put("filtername", CONFIG_LIST);
        values.put("version", version);
        values.put("xml", xml);
        Uri uri = Uri.parse("content://" + RomUpdateProvider.AUTHORITY + "/update_list");
        // Deleting first keeps one row per config list. Observers are notified twice, once for the
        // delete and once for the insert.
        app().getContentResolver().delete(uri, "filtername = ?", new String[] {CONFIG_LIST});
        app().getContentResolver().insert(uri, values);
    }

    /** The ROM update service has a new config list and says so. */
    public static void romUpdate(int version, String xml) throws Exception {
        putRomConfig(version, xml);
        app().sendBroadcast(new Intent("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", new ArrayList<>(List.of(CONFIG_LIST))));
        settle();
    }

    /** Android runs the services the app started; IntentServices do their work on their own thread. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        // Services started while this loop runs are queued too and get run before it ends.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each started intent must name its component explicitly.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // The service is started with flags 0 and start id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        // IntentService work runs on its own thread, so it needs wall time to finish.
        settle();
    }

    public static AppRedirectServer startRedirectServer() throws IOException {
        // The path is relative, so tests must run with the project folder as the working
        // directory.
        return new AppRedirectServer(new File("stubs/host/redirect-catalog.tsv"));
    }

    /** An intercept config list whose domain entry for this device's region is the given server. */
    public static String interceptConfig(int version, String url) {
        // The version and url are inserted unescaped, so neither may contain a double quote.
        return "<config><interceptconfig>"
                + "<base version=\"" + version + "\" support=\"true\" httptimeout=\"3000\" />"
                + "<domain district=\"" + REGION + "\" url=\"" + url + "\" />"
                + "</interceptconfig></config>";
    }
}
