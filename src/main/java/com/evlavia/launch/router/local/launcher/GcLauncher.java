/*
 * For a "gc" host, when the OAPS version from JumpRouter is below 2, this strategy opens through
 * JumpRouter.route and reports the target as not queryable. In every other case both calls defer
 * to DefaultLauncher.
 */
package com.evlavia.launch.router.local.launcher;

import android.content.Context;

import com.sdk.oaps.RequestParser;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;

import java.util.Map;

public final class GcLauncher implements LaunchStrategy{

    @Override
    public boolean open(Context context, Map manifest) {
        if ("gc".equals(RequestParser.create(manifest).getHost()) && (JumpRouter.getOapsVersion(context) < 2)) {
            return JumpRouter.route(context, manifest);
        } else {
            return new DefaultLauncher().open(context, manifest);
        }
    }

    @Override
    public boolean query(Context context, Map manifest) {
        if ("gc".equals(RequestParser.create(manifest).getHost()) && (JumpRouter.getOapsVersion(context) < 2)) {
            return false;
        } else {
            return new DefaultLauncher().query(context, manifest);
        }
    }
}
