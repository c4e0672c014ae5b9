/*
 * For an "mk" host, when the market package's version code is below 5100, both open and query go
 * to LegacyLauncher; otherwise both defer to DefaultLauncher. The host is checked again here, even
 * though strategyFor already picks this class only for "mk".
 */
package com.evlavia.launch.router.local.launcher;

import android.content.Context;

import com.sdk.oaps.RequestParser;
import com.evlavia.launch.router.legacy.LegacyLauncher;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;

import java.util.Map;

public final class MarketLauncher implements LaunchStrategy {

    @Override
    public boolean open(Context context, Map manifest) {
        if ("mk".equals(RequestParser.create(manifest).getHost())
                && JumpRouter.getVersionCode(context, "com.oppo.market") < 5100) {
            return LegacyLauncher.launch(context, manifest);
        } else {
            return new DefaultLauncher().open(context, manifest);
        }
    }

    @Override
    public boolean query(Context context, Map manifest) {
        if ("mk".equals(RequestParser.create(manifest).getHost())
                && JumpRouter.getVersionCode(context, "com.oppo.market") < 5100) {
            return LegacyLauncher.canLaunch(context, manifest);
        } else {
            return new DefaultLauncher().query(context, manifest);
        }
    }
}
