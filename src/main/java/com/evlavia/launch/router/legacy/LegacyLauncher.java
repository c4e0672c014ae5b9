package com.evlavia.launch.router.legacy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evlavia.launch.router.local.launcher.AppLauncher;
import com.sdk.oaps.RequestParser;
import com.sdk.router.params.PkgAtdParams;

import java.util.Map;

/**
 * For stores older than the OAPS protocol (versionCode below 5100), which only understand a plain
 * view of an app's page: path /dtd with pkg opens market://details?id=pkg in the store.
 */
public final class LegacyLauncher {
    /**
     * Both the view intent and the install check target this one package, so no other app can
     * answer the view.
     */
    private static final String MARKET_PKG = "com.oppo.market";

    /**
     * Returns null for any other path or a missing package.
     */
    private static Intent buildIntent(Map manifest) {
        String pkg = PkgAtdParams.wrap(manifest).getPkg();
        if (!"/dtd".equals(RequestParser.create(manifest).getPath()) || TextUtils.isEmpty(pkg)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.setPackage(MARKET_PKG);
        return intent;
    }

    public static boolean canLaunch(Context context, Map manifest) {
        Intent intent = buildIntent(manifest);
        // Returns true only if an activity resolves the intent. An installed store without a
        // matching activity gives false.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean launch(Context context, Map manifest) {
        // The intent is built once for the check and again for the start, both from the same map.
        return canLaunch(context, manifest) && AppLauncher.startIntent(context, buildIntent(manifest));
    }

    /**
     * Used when the store's provider gives no answer: only /dtd, and only with the store installed.
     */
    public static boolean isPathSupported(Context context, String path) {
        if (!"/dtd".equals(path)) {
            return false;
        }
        try {
            // Flag 0 is used because only the package's presence matters here.
            context.getPackageManager().getPackageInfo(MARKET_PKG, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
