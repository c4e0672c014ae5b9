/*
 * Reads and writes the scheme, host and path entries of a parameter map wrapped at creation.
 * Setters chain by casting the inherited put result back to RequestParser, and getters cast the
 * stored value to String.
 */
package com.sdk.oaps;

import com.sdk.router.exception.KeyMissingException;
import com.sdk.router.params.WeakParams;

import java.util.Map;

/**
 * 获取协议访问组装的参数的类
 */
public class RequestParser extends WeakParams {

    protected RequestParser(Map map) {
        super(map);
    }

    public static RequestParser create(Map map) {
        return new RequestParser(map);
    }

    public final RequestParser setScheme(String s) {
        return (RequestParser)super.put("scheme", s);
    }

    /**
     * 获取协议Scheme
     * @return Scheme
     */
    public final String getScheme() {
        try {
            return (String)get("scheme");
        } catch (KeyMissingException ex) {
            // A missing key yields an empty string instead of an exception, so an unset host or
            // path compares as "" in callers such as hasAccess.
            return "";
        }
    }

    public final RequestParser setHost(String s) {
        return (RequestParser)super.put("host", s);
    }

    /**
     * 获取协议Host
     * @return Host
     */
    public final String getHost() {
        try {
            return (String)get("host");
        } catch (KeyMissingException ex) {
            return "";
        }
    }

    public final RequestParser setPath(String s) {
        return (RequestParser)super.put("path", s);
    }

    /**
     * 获取协议Path
     * @return Path
     */
    public final String getPath() {
        try {
            return (String)get("path");
        } catch (KeyMissingException ex) {
            return "";
        }
    }
}
