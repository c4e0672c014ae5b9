package com.evlavia.launch.router.local.launcher;

/**
 * trace does nothing and isEnabled always returns false, so tracing stays off.
 */
public final class Tracer {


    private static boolean isEnabled = false;

    public static void trace(String msg) {
    }

    public static boolean isEnabled() {
        return false;
    }
}
