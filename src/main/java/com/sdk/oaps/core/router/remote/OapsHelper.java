package com.sdk.oaps.core.router.remote;

import android.text.TextUtils;

import com.drarivio.shelper.accessibility.Md5Util;

public final class OapsHelper {

    /**
     * The query followed by its signature: "&sign=" and the lowercase hex MD5 of query + secret.
     * Without a secret the query is returned unsigned.
     */
    public static String sign(String secret, String query) {
        if (TextUtils.isEmpty(secret)) {
            return query;
        }
        // The secret only feeds the hash and never appears in the result. For example, query a=1
        // with secret s gives a=1&sign= followed by the MD5 of "a=1s".
        return query + "&sign=" + Md5Util.md5(query + secret, "UTF-8");
    }
}
