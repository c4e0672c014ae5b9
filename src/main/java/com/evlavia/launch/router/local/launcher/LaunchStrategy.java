/*
 * The contract that AppLauncher uses: open launches the manifest's target, and query tells whether
 * it could be launched.
 */
package com.evlavia.launch.router.local.launcher;

import android.content.Context;

import java.util.Map;

public interface LaunchStrategy {

    public boolean open(Context context, Map manifest);

    public boolean query(Context context, Map manifest);
}
