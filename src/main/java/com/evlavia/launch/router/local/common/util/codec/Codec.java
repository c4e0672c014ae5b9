package com.evlavia.launch.router.local.common.util.codec;

import android.util.Base64;

public final class Codec {

    /**
     * Base64 of the bytes without line breaks; null stays null.
     */
    public static byte[] encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }
}
