package com.evlavia.launch.router.local.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sdk.oaps.core.router.local.common.util.JumpRouter;

import java.util.Map;

/**
 * Opens the request as a VIEW of its scheme url, e.g. oaps://mk/dtd?pkg=..., in whichever app
 * handles it.
 */
public final class DefaultLauncher implements LaunchStrategy {

    /**
     * Returns null when the request lacks a scheme, host or path.
     */
    private static Intent buildIntent(Map manifest) {
        // The url is assembled from the scheme, host and path in the map.
        String url = JumpRouter.buildSchemeUrl(manifest);
        return TextUtils.isEmpty(url) ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Override
    public boolean open(Context context, Map manifest) {
        // Starts only after the check passes, and the start uses a fresh intent built from the
        // same map.
        return query(context, manifest) && AppLauncher.startIntent(context, buildIntent(manifest));
    }

    @Override
    public boolean query(Context context, Map manifest) {
        Intent intent = buildIntent(manifest);
        // No package is set, so any installed app handling the url's scheme counts.
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
