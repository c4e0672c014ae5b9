/*
 * A singleton that watches which activity reaches the foreground while the screen is off or the
 * keyguard is locked, and decides whether to intercept it. Screen broadcasts switch monitorEnabled
 * on and off and register or unregister the input callback, the activity controller and the
 * notification listener. The process observer reports foreground changes through
 * onActivityChanged, which queues them onto messageHandler. handleActivityChanged then decides
 * under lock, uploads a report and schedules a ForceStopRunnable on the "keyguardstate" handler.
 * The fields monitorEnabled, topComponent, userInteractive, lastPackage and keyguardSecure are
 * shared across binder, main and background threads and are written under lock.
 */
package com.drarivio.shelper.crackdown;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.IProcessObserver;
import android.app.KeyguardManager;
import android.app.OppoActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IOppoExInputCallBack;
import android.os.IOppoExService;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.util.Log;
import android.util.OppoSafeDbReader;
import android.view.IOppoWindowManagerImpl;

import com.drarivio.shelper.crackdown.lockscreen.ConfigManager;
import com.drarivio.shelper.crackdown.app.OplusMonitorService;
import com.drarivio.shelper.crackdown.dcs.DcsUploader;
import com.drarivio.shelper.crackdown.dcs.ReportInfo;
import com.drarivio.shelper.crackdown.util.ColorBgThread;
import com.drarivio.shelper.crackdown.util.Logger;
import com.drarivio.shelper.crackdown.util.PrivacyUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CrackdownManager {

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built object.
     */
    private static volatile CrackdownManager instance = null;//单例实例
    Context context;//上下文对象

    private PackageManager packageManager;//包管理器
    private OppoActivityManager activityManager;
    private KeyguardManager keyguardManager;//键盘锁管理器

    private IOppoExService service; //扩展服务
    /**
     * Holds the blacklist, the encrypt list and the restrict setting that drive every intercept
     * decision.
     */
    ConfigManager policy;//加密配置
    private List<String> systemAppList = new ArrayList<>();//系统应用列表
    /**
     * Runs force-stop tasks, the delayed interaction task and controller unregistration on the
     * "keyguardstate" thread, which is separate from messageHandler's looper.
     */
    Handler handler = null;//keyguardstate线程的Handler

    /*锁对象*/
    Object lock = new Object();
    /*监听器使能标识*/
    volatile boolean monitorEnabled = false;
    /*灭屏时的顶层组件*/
    ComponentName topComponent = null;
    /*Activity控制器*/
    private ActivityStartInterceptor controller = new ActivityStartInterceptor(this);
    /*用户交互标识*/
    boolean userInteractive = false;
    /*最后一个包*/
    String lastPackage = null;
    /*输入监听器注册标识*/
    private boolean inputRegistered = false;
    /*活动控制器注册标识*/
    private boolean controllerRegistered = false;
    private OppoSafeDbReader safeDbReader = null;
    private final ContentObserver encryptObserver = new EncryptObserver(this, handler);
    private IOppoExInputCallBack.Stub inputCallback = new InputCallback(this);
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private final IProcessObserver.Stub processObserver = new ProcessObserver(this);
    /**
     * Messages sent here are handled by CrackdownHandler on ColorBgThread's looper.
     */
    Handler messageHandler = new CrackdownHandler(this,
            ColorBgThread.getInstance().getLooper());
    /**
     * Re-posted with a one-second delay each time the user interacts. See handleUserInteractive.
     */
    UserInteractiveRunnable monitorTask = new UserInteractiveRunnable(this);
    private BroadcastReceiver volumeReceiver = new VolumeReceiver(this);
    private NotificationListenerService notificationListener = new NotificationMonitor(this);
    /*锁屏是否设置了安全锁*/
    boolean keyguardSecure;

    /*单例实现*/
    private CrackdownManager() {
        context = ActivityThread.currentApplication().getApplicationContext();//获取当前应用上下文
        Logger.logInfo("OplusCrackdownManager", "create OplusCrackdownManager mContext = " + context);
        packageManager = context.getPackageManager();//获取包管理器
        activityManager = new OppoActivityManager();//获取Activity管理器
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);//获取键盘锁管理器
        service = IOppoExService.Stub.asInterface(ServiceManager.getService("OPPOExService"));//获取扩展服务
        policy = new ConfigManager(context);
        safeDbReader = OppoSafeDbReader.getInstance(context);
        // The safe database reader starts its own thread here. isUserOpen queries it later.
        safeDbReader.startThread();
        /*创建后台线程*/
        HandlerThread thread = new HandlerThread("keyguardstate");
        thread.start();
        // handler must exist before any activity-change message can be handled, because
        // handleActivityChanged posts to it.
        handler = new Handler(thread.getLooper());
        keyguardSecure = isKeyguardSecure();


        // If the device is already locked when the singleton is built, monitoring starts at once
        // instead of waiting for the next screen-off. This must come before registerAllMonitor,
        // which returns early while monitorEnabled is false.
        if (isKeyguardLocked()) {
            monitorEnabled = true;
        }
        /*加载系统应用列表*/
        loadSystemAppList();
        /*注册加密观察者*/
        registerEncryptObserver();
        /*注册广播接收器*/
        Logger.logInfo("OplusCrackdownManager", "initRegisterReceiver");
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction("android.intent.action.OPPO_SCREEN_OFF");
        // The high system priority orders this receiver ahead of lower-priority ordered receivers.
        // The permission limits which senders can reach it.
        screenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(screenReceiver, screenFilter, "oppo.permission.OPPO_COMPONENT_SAFE", null);
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(volumeReceiver, volumeFilter);
        this.registerAllMonitor();
        this.registerProcessObserver();
        Logger.logInfo("OplusCrackdownManager", "startServiceForKeepLiving");
        Intent serviceIntent = new Intent(context, OplusMonitorService.class);
        context.startService(serviceIntent);
        // Message 106 loads the hang-up notification ids on the background looper rather than on
        // the thread that first calls getInstance.
        Message msg = Message.obtain(messageHandler, 106);
        msg.sendToTarget();
    }

    /**
     * The first call runs the whole constructor, including registrations and remote service
     * lookups. Concurrent first callers wait on the class lock until it finishes.
     */
    public static CrackdownManager getInstance() {
        if (instance == null) {
            synchronized (CrackdownManager.class) {
                if (instance == null)
                    instance = new CrackdownManager();
            }
        }
        return instance;
    }

    /**
     * Runs on messageHandler's looper for message 104. The checks are tried in order and the first
     * match wins. For example, a blacklisted package is intercepted even when it was on top at
     * screen-off, while a non-blacklisted package with an encrypt notice is intercepted even if
     * the user is interacting. A uid below Process.FIRST_APPLICATION_UID (10000), such as 1000, is
     * let through unless an earlier check caught it.
     */
    static void handleActivityChanged(CrackdownManager manager, int uid, int pid, ComponentName componentName) {
        Logger.logDebug("OplusCrackdownManager", "handleActivityChanged cpn = "
                + componentName + " mMonitor = " + manager.monitorEnabled);
        if (componentName == null) {
            Logger.logInfo("OplusCrackdownManager", "handleActivityChanged skip for null cpn");
            return;
        }
        ReportInfo info = new ReportInfo();
        boolean forceStopRightNow = false;
        synchronized (manager.lock) {
            info.component = componentName;
            info.type = "clean";
            info.intercept = false;
            info.lastScreenonTop = manager.topComponent;
            info.keyguardSecure = manager.keyguardSecure;
            info.hasEncrypts = manager.policy.hasEncryptList();

            // When monitoring has stopped, the method returns without uploading a report. The lock
            // is released on return.
            if (!manager.monitorEnabled) {
                Logger.logInfo("OplusCrackdownManager", "handleActivityChanged monitor state exception!");
                return;
            }

            if (manager.isBlacklisted(componentName)) {
                forceStopRightNow = true;
                info.intercept = true;
                info.reason = "blacklist";
            } else if (manager.isTopPackage(componentName)) {
                info.intercept = false;
                info.reason = "ignore_top";
            } else if (manager.getEncryptCount(componentName) > 0) {
                info.intercept = true;
                info.reason = "abort_encrypt";
            } else if (manager.userInteractive) {
                info.intercept = false;
                info.reason = "interactive";
            } else if (uid < Process.FIRST_APPLICATION_UID) {
                Logger.logInfo("OplusCrackdownManager", "skipForUid below first application uid");
                info.intercept = false;
                info.reason = "non_app_uid";
            } else if (manager.isUserOpen(componentName)) {
                info.intercept = false;
                info.reason = "user_open";
            } else if (manager.isSystemApp(componentName.getPackageName())) {
                info.intercept = false;
                info.reason = "system_app";
            } else {
                // Only reached when no exemption applied. The config decides, and a true result
                // means the activity is allowed.
                boolean accept = manager.checkPolicy(null, componentName, info);
                if (accept) {
                    info.intercept = false;
                } else {
                    info.intercept = true;
                }
            }
            // One report is uploaded for every decision made while monitoring, whether or not it
            // intercepts.
            DcsUploader.getInstance().upload(info);
        }
        if (info.intercept) {
            Logger.logInfo("OplusCrackdownManager", "handleActivityChanged cpn = " + componentName);
            if (componentName != null) {
                // Blacklist hits and packages that hold window focus are stopped via
                // postAtFrontOfQueue, ahead of other pending work. Any other intercepted package
                // gets a second-chance task one second later with the flag false.
                if (forceStopRightNow) {
                    Logger.logInfo("OplusCrackdownManager", "applyPolicy cpn = " + componentName + " forcestop rightnow");
                    manager.handler.postAtFrontOfQueue(new ForceStopRunnable(manager, componentName, true));
                    return;
                }
                // This is null when the window manager call fails. In that case the comparison
                // below never matches and the delayed path is taken.
                String curFocusPkg = getCurrentFocusPackage();
                Logger.logInfo("OplusCrackdownManager", "applyPolicy curFocusPkg = " + curFocusPkg + " targetPkg = " + componentName.getPackageName());
                if (componentName.getPackageName().equals(curFocusPkg)) {
                    manager.handler.postAtFrontOfQueue(new ForceStopRunnable(manager, componentName, true));
                    return;
                }

                manager.handler.postDelayed(new ForceStopRunnable(manager, componentName, false), 1000L);
            }
        }
    }

    /**
     * Force-stops the whole package for user 0 and reports it with reason "occlude_keyguard". If
     * the remote call throws, no report is uploaded.
     */
    static void forceStopPackage(CrackdownManager manager, ComponentName componentName) {
        if (componentName != null) {
            try {
                Logger.logInfo("OplusCrackdownManager", "forceStopPackage pkgName = " + componentName.getPackageName());
                ActivityManagerNative.getDefault().forceStopPackage(componentName.getPackageName(), 0);
                ReportInfo info = new ReportInfo();
                info.intercept = true;
                info.component = componentName;
                info.type = "clean";
                info.reason = "occlude_keyguard";
                DcsUploader.getInstance().upload(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    static void handleRusParse(CrackdownManager manager, String key) {
        if (manager.policy != null) {
            manager.policy.updateConfig(key);
        }
    }

    /**
     * Runs for message 107. Passing a null number with index -1 clears every call notification.
     * Otherwise only the notification id mapped from the number is cancelled, and only when
     * shouldNotify agrees.
     */
    static void handleCallNotification(CrackdownManager manager, String number, int index) {
        if (number == null && index == -1) {
            PrivacyUtils.cancelAllCallNotifications(manager.context);
        } else if (PrivacyUtils.shouldNotify(index, number)) {
            PrivacyUtils.cancelCallNotification(manager.context, PrivacyUtils.getNotifyIdForPackage(number));
        }
    }

    /**
     * Returns true only for an intent whose action is MAIN and whose categories include LAUNCHER
     * or HOME. A null intent or null categories gives false.
     */
    static boolean isLauncherOrHomeIntent(CrackdownManager manager, Intent intent) {
        boolean isLauncher = false;
        if (intent != null && "android.intent.action.MAIN".equals(intent.getAction())) {
            Set<String> categories = intent.getCategories();
            if (categories != null && (categories.contains("android.intent.category.LAUNCHER")
                    || categories.contains("android.intent.category.HOME"))) {
                Logger.logInfo("OplusCrackdownManager", "skip for Launcher or HOME intent");
                isLauncher = true;
            }
        }
        return isLauncher;
    }

    static void requestCallNotification(CrackdownManager manager, String number, int index) {
        Message msg = Message.obtain(manager.messageHandler, 107);
        msg.arg1 = index;
        msg.obj = number;
        msg.sendToTarget();
    }

    /**
     * Called on the input callback's binder thread for each tap event. Removing and then
     * re-posting monitorTask debounces it. For example, taps at 0 ms and 600 ms leave one run at
     * 1600 ms. When an encrypt list exists, the activity controller is dropped first.
     */
    static void handleUserInteractive(CrackdownManager manager) {
        if (manager.policy != null && manager.policy.hasEncryptList()) {
            manager.unregisterActivityController();
        }
        synchronized (manager.lock) {
            manager.userInteractive = true;
            manager.lastPackage = null;
            manager.handler.removeCallbacks(manager.monitorTask);
            manager.handler.postDelayed(manager.monitorTask, 1000L);
        }
    }

    /**
     * Runs for message 106, which only the constructor sends.
     */
    static void handleUpdateHangupId(CrackdownManager manager) {
        Logger.logInfo("OplusCrackdownManager", "handleUpdateHangupId");
        PrivacyUtils.updateNotifyIds(manager.context);
    }

    /**
     * Runs for message 108. After refreshing, if the config now has encrypts without restrict, the
     * controller is unregistered on the "keyguardstate" thread.
     */
    static void handleUpdateEncrypts(CrackdownManager manager) {
        if (manager.policy != null) {
            manager.policy.refreshEncryptState();
            if (!manager.isActivityControllerAvailable()) {
                Logger.logInfo("OplusCrackdownManager", "handleUpdateEncrypts, disable activity controller!");
                manager.handler.post(new UnregisterControllerTask(manager));
            }
        }
    }

    /**
     * The shared state is reset under lock first, so any activity change still queued sees
     * monitoring off and returns. During a monkey run the callbacks stay registered.
     */
    private void unregisterAllMonitor() {
        synchronized (lock) {
            Logger.logInfo("OplusCrackdownManager", "resetMonitor");
            monitorEnabled = false;
            lastPackage = null;
            topComponent = null;
        }

        Logger.logInfo("OplusCrackdownManager", "unregisterAllMonitor");
        if (!ActivityManager.isUserAMonkey()) {
            unregisterInputReceiver();//不是Monkey环境，取消输入接收器
            unregisterActivityController();//不是Monkey环境，取消Activity控制器
            unregisterNotificationListener();
        } else {
            Logger.logInfo("OplusCrackdownManager", "unregisterAllMonitor, monkey!");
        }
    }

    /**
     * Does nothing unless monitorEnabled is already true, so callers must set it first. The input
     * registration is guarded by inputRegistered and the controller by controllerRegistered.
     */
    private void registerAllMonitor() {
        Logger.logInfo("OplusCrackdownManager", "registerAllMonitor, monitor = " + monitorEnabled);

        if (!monitorEnabled) {
            return;
        }
        if (!ActivityManager.isUserAMonkey()) {
            //不是Monkey环境，注册输入接收器
            Logger.logInfo("OplusCrackdownManager", "registerInputReceiver, mRegistedInputMonitor=" + inputRegistered);
            if (!inputRegistered && service != null) {
                try {
                    inputRegistered = true;
                    service.registerInputEvent(inputCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            registerActivityController();//不是Monkey环境，注册Activity控制器
            try {
                // The listener is registered under a component named after this class, for the
                // current foreground user.
                notificationListener.registerAsSystemService(context,
                        new ComponentName(context.getPackageName(),
                                this.getClass().getCanonicalName()),
                        ActivityManager.getCurrentUser());
            } catch (RemoteException e) {
                Log.e("OplusCrackdownManager", "Cannot register listener", e);
            }
        }
    }

    /**
     * Asks the window manager for the package that holds focus. It returns null if the call
     * throws.
     */
    static String getCurrentFocusPackage() {
        String result = null;
        try {
            IOppoWindowManagerImpl wm = new IOppoWindowManagerImpl();
            result = wm.getCurrentFocus();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void unregisterNotificationListener() {
        try {
            notificationListener.unregisterAsSystemService();
        } catch (RemoteException e) {
            Log.e("OplusCrackdownManager", "Cannot unregister listener", e);
        }
    }

    /**
     * Returns false when the reader is missing, so the user_open exemption never applies in that
     * case.
     */
    boolean isUserOpen(ComponentName componentName) {
        return componentName != null && safeDbReader != null && safeDbReader.isUserOpen(componentName.getPackageName());
    }

    /**
     * The intent parameter is not used. The config may also fill in reportInfo while deciding.
     */
    boolean checkPolicy(Intent intent, ComponentName component, ReportInfo reportInfo) {
        return policy.getConfig().shouldIntercept(component, reportInfo);
    }

    /**
     * Any count above zero makes handleActivityChanged intercept with reason "abort_encrypt".
     */
    int getEncryptCount(ComponentName component) {
        return policy.getConfig().getEncryptNotice(component);
    }

    public static void start() {
        Logger.logInfo("OplusCrackdownManager", "start");
    }

    public static void bootComplete() {
        Logger.logInfo("OplusCrackdownManager", "requestBootComplete");
    }

    /**
     * The list is filled only once, in the constructor, so apps installed later are never treated
     * as system apps here.
     */
    boolean isSystemApp(String pkgName) {
        boolean isSystemApp = systemAppList != null
                && systemAppList.size() > 0
                && systemAppList.contains(pkgName);
        if (isSystemApp) {
            Logger.logInfo("OplusCrackdownManager", "skipForSystemApp pkg = " + pkgName);
        }
        return isSystemApp;
    }

    /**
     * Matches on package only, so any activity of the package that was on top at the last
     * screen-off is exempt. A null topComponent exempts nothing.
     */
    final boolean isTopPackage(ComponentName component) {
        boolean isTop = false;
        if (topComponent != null && component != null && topComponent.getPackageName().equals(component.getPackageName())) {
            isTop = true;
            Logger.logInfo("OplusCrackdownManager", "skipForTop top = " + component);
        }
        return isTop;
    }

    /**
     * Uses the single-argument shouldIntercept overload, which is separate from the two-argument
     * call in checkPolicy.
     */
    final boolean isBlacklisted(ComponentName component) {
        return policy.getConfig().shouldIntercept(component);
    }

    /**
     * Called by EncryptObserver and during setup. The refresh itself runs later in
     * handleUpdateEncrypts on the background looper.
     */
    final void requestEncryptUpdate() {
        Message msg = Message.obtain(messageHandler, 108);
        msg.sendToTarget();
    }

    private void loadSystemAppList() {
        long start = SystemClock.uptimeMillis();
        if (packageManager != null) {
            // Flags 0 lists installed applications with no extra data. Only those flagged as
            // system apps are kept.
            List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
            if (list != null && list.size() > 0) {
                for (ApplicationInfo info : list) {
                    if (info.isSystemApp()) {
                        systemAppList.add(info.packageName);
                    }
                }
            }
        }
        Logger.logInfo("OplusCrackdownManager", "loadSystemAppList elapseTime = "
                + (SystemClock.uptimeMillis() - start)
                + " systemlist size = "
                + systemAppList.size());
    }

    private void registerEncryptObserver() {
        try {
            // Both URIs are watched with descendants included. If the first registration throws,
            // the second one and the initial refresh are skipped.
            context.getContentResolver().registerContentObserver(
                    PrivacyUtils.PRIVACY_PROTECT_URI,
                    true,
                    encryptObserver);
            context.getContentResolver().registerContentObserver(
                    PrivacyUtils.SAFE_PROVIDER_URI,
                    true,
                    encryptObserver);
            requestEncryptUpdate();
        } catch (Exception e) {
            Logger.logError("OplusCrackdownManager", "registerEncryptObserver error:" + e);
        }
    }


    private void registerProcessObserver() {
        try {
            ActivityManagerNative.getDefault().registerProcessObserver(processObserver);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the config has encrypts but restrict is off. controllerRegistered makes a
     * second call a no-op.
     */
    final void registerActivityController() {
        try {
            if (!isActivityControllerAvailable()) {
                Logger.logInfo("OplusCrackdownManager", "do not register controller, has encrypts without enforce");
                return;
            }
            Logger.logInfo("OplusCrackdownManager", "registerActivityController, mRegistedController=" + controllerRegistered);
            if (!controllerRegistered) {
                controllerRegistered = true;
                activityManager.setSecureController(controller);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before either branch. On P and lower, a broadcast is sent instead of
     * clearing the secure controller directly.
     */
    final void unregisterActivityController() {
        Logger.logInfo("OplusCrackdownManager", "unRegisterActivityController, mRegistedController=" + controllerRegistered);
        if (controllerRegistered) {
            try {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    controllerRegistered = false;
                    Intent intent = new Intent("android.intent.action.OPPO_SECURE_MONKEY_FINISH");
                    context.sendBroadcast(intent);
                } else {
                    controllerRegistered = false;
                    activityManager.setSecureController(null);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void unregisterInputReceiver() {
        Logger.logInfo("OplusCrackdownManager", "unregisterInputReceiver, mRegistedInputMonitor=" + inputRegistered);
        if (inputRegistered && service != null) {
            try {
                inputRegistered = false;
                service.unregisterInputEvent(inputCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isKeyguardSecure() {
        return keyguardManager != null ? keyguardManager.isKeyguardSecure() : false;
    }

    private boolean isKeyguardLocked() {
        return keyguardManager != null ? keyguardManager.isKeyguardLocked() : false;
    }


    /**
     * Returns false only when the policy exists, has an encrypt list and has restrict disabled.
     * For example, encrypts present with restrict on still gives true.
     */
    final boolean isActivityControllerAvailable() {
        boolean isAvailable = true;
        if (policy != null
                && policy.hasEncryptList()
                && !policy.isRestrictEnabled()) {
            isAvailable = false;
            Logger.logDebug("OplusCrackdownManager", "activityController not available!");
        }
        return isAvailable;
    }

    /**
     * Returns null if the remote call throws. handleActivityChanged skips a null component.
     */
    final ComponentName getTopComponent() {
        ComponentName componentName = null;
        try {
            componentName = activityManager.getTopActivityComponentName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return componentName;
    }

    /**
     * Only the first screen-off after monitoring stopped does any work. Later screen-offs keep the
     * topComponent captured at the first one.
     */
    final void handleScreenOff() {
        // 尚未开始监控时才处理
        if (!monitorEnabled) {
            Logger.logInfo("OplusCrackdownManager", "handleScreenOff 172");
            // The top component is stored under the same lock, so an activity change handled in
            // between never sees monitoring on without it.
            synchronized (lock) {
                monitorEnabled = true;
                keyguardSecure = isKeyguardSecure();
                topComponent = this.getTopComponent();
            }
            Logger.logInfo("OplusCrackdownManager", "mLastScreenTopCpn = " + topComponent);
            registerAllMonitor();
        }
    }

    /**
     * If the keyguard is not locked when the screen comes on, for example with no lock set,
     * monitoring stops. Otherwise it is kept on, but topComponent is not refreshed.
     */
    final void handleScreenOn() {
        boolean locked = isKeyguardLocked();
        Logger.logInfo("OplusCrackdownManager", "handleScreenOn isKeyguardLock = " + locked);
        if (!locked) {
            unregisterAllMonitor();
        } else {
            synchronized (lock) {
                monitorEnabled = true;
            }
            registerAllMonitor();
        }
    }

    final void handleUserPresent() {
        Logger.logInfo("OplusCrackdownManager", "handleUserPresent");
        unregisterAllMonitor();
    }

    /**
     * Only queues message 104. The decision runs later on the background looper, against whatever
     * monitoring state holds then.
     */
    public final void onActivityChanged(int uid, int pid, ComponentName componentName) {
        Message msg = Message.obtain(messageHandler, 104);
        msg.arg1 = uid;
        msg.arg2 = pid;
        msg.obj = componentName;
        msg.sendToTarget();
    }

    public final void requestAppChange(Intent intent) {
        Logger.logInfo("OplusCrackdownManager", "requestAppChange");
        Message msg = Message.obtain(messageHandler, 103);
        msg.obj = intent;
        msg.sendToTarget();
    }

    /**
     * isKeyguardLocked is queried live, while the other values are the stored flags.
     */
    public final void dump(PrintWriter writer, String[] args) {
        writer.println("OplusCrackdownManager:");
        writer.print("  ");
        writer.print("mMonitor = " + monitorEnabled);
        writer.print(" isKeygaurdLock = " + isKeyguardLocked());
        writer.print(" mRegistedMonitor = " + inputRegistered);
        writer.print(" mRegistedController = " + controllerRegistered);
        writer.print(" mUserInteractive " + userInteractive);
        writer.println();
        if (policy != null) {
            policy.dump(writer, args, "  ");
        }
    }

    /**
     * Sends message 100. The key is handed to ConfigManager.updateConfig on the background looper.
     */
    public final void requestRusParse(String key) {
        Logger.logInfo("OplusCrackdownManager", "requestRusParse key = " + key);
        Message msg = Message.obtain(messageHandler, 100);
        msg.obj = key;
        msg.sendToTarget();
    }

    /**
     * Undoes the two receivers and the encrypt observer, then clears all call notifications.
     */
    public final void shutdown() {
        Logger.logInfo("OplusCrackdownManager", "shutdown");
        Logger.logInfo("OplusCrackdownManager", "unRegisterReceiver");
        context.unregisterReceiver(screenReceiver);
        context.unregisterReceiver(volumeReceiver);
        try {
            context.getContentResolver().unregisterContentObserver(encryptObserver);
        } catch (Exception e) {
            Logger.logError("OplusCrackdownManager", "unregisterEncryptObserver error:" + e);
        }
        PrivacyUtils.cancelAllCallNotifications(context);
    }

    /**
     * Runs handleScreenOff directly on the caller's thread instead of through messageHandler.
     */
    public final void onScreenOff() {
        handleScreenOff();
    }

    public final void onScreenOn() {
        Logger.logInfo("OplusCrackdownManager", "requestScreenOn");
        handleScreenOn();
    }

    public final void onUserPresent() {
        Logger.logInfo("OplusCrackdownManager", "requestUserPresent");
        handleUserPresent();
    }
}
