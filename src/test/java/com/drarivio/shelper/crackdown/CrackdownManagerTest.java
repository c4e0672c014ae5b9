/*
 * Drives the lock-screen guard end to end through the host: setUp puts a version 2 ROM config with
 * one skip, one black and one encrypted-call entry, installs SECRET, creates the monitor service
 * and settles. Tests lock the screen, then feed activity changes, activity starts, touches,
 * notifications and broadcasts, and read the guard's decisions back from the reports recorded
 * under "crackdown", matched by type, component and reason. Checks poll with Host.await because a
 * report or notification may appear only after the call returns.
 */
package com.drarivio.shelper.crackdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.view.IOppoWindowManagerImpl;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.drarivio.shelper.crackdown.app.OplusMonitorService;

import host.Host;
import host.HostCase;
import host.SafeProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CrackdownManagerTest extends HostCase {
    /**
     * By lockConfig, BAD is black-listed, the class SECRET + ".Call" is encrypt-intercepted with
     * notice 2, and SKIP is skip-listed.
     */
    static final String BAD = "com.bad.app";
    static final String SECRET = "com.tencent.mm";
    static final String SKIP = "com.skip.app";

    private CrackdownManager manager;
    /**
     * How many firewall reports per component firewallReason has already returned, so each call
     * reads the next report rather than the first.
     */
    private final Map<ComponentName, Integer> firewallSeen = new HashMap<>();
    /**
     * Kept so a test can unlock the keyguard again after screenOff.
     */
    private KeyguardManager keyguard;

    /** A lock-screen config as the ROM update service hands it out. */
    public static String lockConfig(int version) {
        // The version is a parameter so LockScreenConfigTest can feed older and newer configs and
        // see which one is kept.
        return "<config><crackdownconfig>"
                + "<base version=\"" + version + "\" support=\"true\" supportBlack=\"true\" />"
                + "<skip-list><pkg name=\"" + SKIP + "\" /></skip-list>"
                + "<black-list><pkg name=\"" + BAD + "\" /></black-list>"
                + "<encrypt-intercept-list><cpn name=\"" + SECRET + ".Call\" notice=\"2\" /></encrypt-intercept-list>"
                + "</crackdownconfig></config>";
    }

    @Before
    public void setUp() throws Exception {
        // Put before the service is created, so the guard starts on version 2 rather than the
        // built-in version 1 that LockScreenConfigTest sees with no ROM config.
        Host.putRomConfig(2, lockConfig(2));
        keyguard = Host.app().getSystemService(KeyguardManager.class);
        Host.installPackage(SECRET, 1);
        Robolectric.buildService(OplusMonitorService.class).create();
        manager = CrackdownManager.getInstance();
        // Lets the service's startup work finish before each test starts.
        Host.settle();
    }

    /**
     * Public and static so OplusMonitorServiceTest can reuse it; the keyguard is locked before the
     * broadcast so it already reads as locked when the screen-off is handled.
     */
    public static void screenOff() throws Exception {
        shadowOf(Host.app().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Host.app().sendBroadcast(new Intent("android.intent.action.OPPO_SCREEN_OFF"));
        Host.settle();
    }

    /** The reasons of the reports of this type for this component, in the order reported. */
    private static List<String> reasons(ComponentName cpn, String type) {
        // Scans every recorded crackdown report on each call; with no match the list is empty,
        // which is what the await helpers poll on.
        List<String> found = new ArrayList<>();
        for (JSONObject map : Host.reports("crackdown")) {
            // flattenToString gives "package/class", e.g. com.bad.app/com.bad.app.Main, which must
            // equal the report's component field exactly.
            if (type.equals(map.optString("type")) && cpn.flattenToString().equals(map.optString("component"))) {
                found.add(map.optString("reason"));
            }
        }
        return found;
    }

    private String awaitReason(ComponentName cpn) throws Exception {
        // Waits for the first clean report of this component and returns its reason; later reasons
        // such as occlude_keyguard need their own await.
        Host.await(() -> !reasons(cpn, "clean").isEmpty());
        return reasons(cpn, "clean").get(0);
    }

    /**
     * Two writes, the package row in the privacy table and the switch set to 1; the encrypt rule
     * in LockScreenRestrictInfoTest likewise needs both a listed package and the switch on.
     */
    private void encrypt(String pkg) throws Exception {
        ContentValues row = new ContentValues();
        row.put("pkg_name", pkg);
        Host.app().getContentResolver().insert(
                Uri.parse("content://" + SafeProvider.AUTHORITY + "/pp_privacy_protect"), row);
        ContentValues on = new ContentValues();
        on.put("key", "pp_privacy_protect");
        on.put("value", "1");
        Host.app().getContentResolver().insert(Uri.parse("content://" + SafeProvider.AUTHORITY + "/settings"), on);
        // Lets the guard pick up both provider changes before the next step.
        Host.settle();
    }

    @Test
    public void screenOffGuardsTheLockScreenUntilScreenOnUnlocked() throws Exception {
        screenOff();
        // Screen-off with the keyguard locked turns monitoring on.
        assertTrue(manager.monitorEnabled);

        ComponentName bad = new ComponentName(BAD, BAD + ".Main");
        // An app uid with a black-listed package: the first clean report gives blacklist, and an
        // occlude_keyguard report follows for the same component.
        manager.onActivityChanged(Process.FIRST_APPLICATION_UID + 1, 1, bad);
        assertEquals("blacklist", awaitReason(bad));
        // Awaited by contains, since this second report may come after the first was read.
        Host.await(() -> reasons(bad, "clean").contains("occlude_keyguard"));

        // The keyguard is unlocked before screen-on; with both, monitoring turns off again.
        shadowOf(keyguard).setKeyguardLocked(false);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.settle();
        assertFalse(manager.monitorEnabled);
    }

    @Test
    public void activityChangedDecidesInRuleOrder() throws Exception {
        screenOff();
        int appUid = Process.FIRST_APPLICATION_UID + 1;
        ComponentName system = new ComponentName("com.other.app", "com.other.app.Main");
        // The uid rule decides first: SYSTEM_UID is not an app uid, so the reason is non_app_uid.
        manager.onActivityChanged(Process.SYSTEM_UID, 1, system);
        assertEquals("non_app_uid", awaitReason(system));

        ComponentName skip = new ComponentName(SKIP, SKIP + ".Main");
        // A skip-listed package with an app uid gives whitelist.
        manager.onActivityChanged(appUid, 1, skip);
        assertEquals("whitelist", awaitReason(skip));

        ComponentName plain = new ComponentName("com.plain.app", "com.plain.app.Main");
        // The focused window is set to the plain app; with no list matching, the reason is default
        // and the app is still occluded, as the black-listed one was.
        IOppoWindowManagerImpl.setCurrentFocus("com.plain.app");
        manager.onActivityChanged(appUid, 1, plain);
        assertEquals("default", awaitReason(plain));
        Host.await(() -> reasons(plain, "clean").contains("occlude_keyguard"));

        // Once SECRET is marked encrypted, its Call class matches the encrypt-intercept list and
        // the reason is abort_encrypt.
        encrypt(SECRET);
        ComponentName secret = new ComponentName(SECRET, SECRET + ".Call");
        manager.onActivityChanged(appUid, 1, secret);
        assertEquals("abort_encrypt", awaitReason(secret));
    }

    private static void touch() throws Exception {
        // One ACTION_DOWN from the touchscreen, fed through Host.exService, is all the interaction
        // the guard needs; no ACTION_UP follows.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        Host.exService.dispatchInputEvent(down);
    }

    private static void oneSecondLater() throws Exception {
        // Advances the main looper clock by 1000 ms so work delayed by up to that much runs, then
        // settles the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Host.settle();
    }

    /** The reason of the next firewall report for this component. */
    private String firewallReason(ComponentName cpn) throws Exception {
        // For plain in the start test the calls read indexes 0 to 3 in turn: default,
        // match_intent, interactive, related_interactive.
        int seen = firewallSeen.getOrDefault(cpn, 0);
        Host.await(() -> reasons(cpn, "firewall").size() > seen);
        firewallSeen.put(cpn, seen + 1);
        return reasons(cpn, "firewall").get(seen);
    }

    @Test
    public void activityStartingAllowsAndDeniesInRuleOrder() throws Exception {
        screenOff();
        // activityStarting returns true when the start is allowed and false when it is denied.
        ActivityStartInterceptor controller = new ActivityStartInterceptor(manager);
        ComponentName plain = new ComponentName("com.plain.app", "com.plain.app.Main");
        ComponentName skip = new ComponentName(SKIP, SKIP + ".Main");
        ComponentName bad = new ComponentName(BAD, BAD + ".Main");

        // Before any touch, a plain app's start is denied with reason default.
        assertFalse(controller.activityStarting(new Intent().setComponent(plain), "com.plain.app"));
        assertEquals("default", firewallReason(plain));
        assertTrue(controller.activityStarting(new Intent().setComponent(skip), SKIP));
        assertEquals("whitelist", firewallReason(skip));
        // The same plain component started as a MAIN/LAUNCHER intent is allowed with match_intent,
        // so the intent's form, not the package, decides.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(plain);
        assertTrue(controller.activityStarting(launcher, "com.plain.app"));
        assertEquals("match_intent", firewallReason(plain));

        touch();
        // After a touch the black list still denies, so blacklist outranks interaction, while the
        // plain app is now allowed as interactive.
        assertFalse(controller.activityStarting(new Intent().setComponent(bad), BAD));
        assertEquals("blacklist", firewallReason(bad));
        assertTrue(controller.activityStarting(new Intent().setComponent(plain), "com.plain.app"));
        assertEquals("interactive", firewallReason(plain));
        oneSecondLater();
        // A second later the plain app is still allowed, but the reason is related_interactive
        // instead of interactive.
        assertTrue(controller.activityStarting(new Intent().setComponent(plain), "com.plain.app"));
        assertEquals("related_interactive", firewallReason(plain));
    }

    @Test
    public void touchOpensTheInteractiveWindowForOneSecond() throws Exception {
        screenOff();
        touch();
        // A touch while locked sets userInteractive at once.
        assertTrue(manager.userInteractive);

        ComponentName app = new ComponentName("com.plain.app", "com.plain.app.Main");
        manager.onActivityChanged(Process.FIRST_APPLICATION_UID + 1, 1, app);
        // An activity change inside that window is reported as interactive.
        assertEquals("interactive", awaitReason(app));

        oneSecondLater();
        // After 1000 ms the window has closed.
        assertFalse(manager.userInteractive);
    }

    @Test
    public void callNotificationsAreShownForEncryptStartsAndCancelled() throws Exception {
        screenOff();
        encrypt(SECRET);
        NotificationManager notifications = Host.app().getSystemService(NotificationManager.class);
        ComponentName call = new ComponentName(SECRET, SECRET + ".Call");
        ActivityStartInterceptor controller = new ActivityStartInterceptor(manager);

        // Denying the start of the encrypted Call class posts a notification with id 4097.
        assertFalse(controller.activityStarting(new Intent().setComponent(call), SECRET));
        Host.await(() -> shadowOf(notifications).getNotification(4097) != null);

        // A notification posted by SECRET itself, seen through NotificationMonitor, cancels
        // notification 4097.
        Notification posted = new Notification();
        new NotificationMonitor(manager).onNotificationPosted(new StatusBarNotification(SECRET, SECRET, 7, null,
                Process.FIRST_APPLICATION_UID, 0, posted, UserHandle.CURRENT, null, 0));
        Host.await(() -> shadowOf(notifications).getNotification(4097) == null);

        // A second denied start posts it again; a volume-change broadcast then clears every
        // notification, not only 4097.
        assertFalse(controller.activityStarting(new Intent().setComponent(call), SECRET));
        Host.await(() -> shadowOf(notifications).getNotification(4097) != null);
        Host.app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Host.await(() -> shadowOf(notifications).size() == 0);
    }
}
