/*
 * Wraps the store-launch plumbing behind a fluent builder: init hands the credentials to
 * ProviderClient, isSupported asks ProviderClient about a host and path, and newRequest starts a
 * Request. Request and Params write into one shared map, so values set through either end up in
 * the same request, and launch passes that map with the context to AppLauncher. setContext must be
 * called before launch, since the context is set nowhere else.
 */
package com.store.launch.api;

import android.content.Context;

import com.evlavia.launch.router.local.launcher.AppLauncher;
import com.sdk.oaps.RequestParser;
import com.sdk.oaps.provider.ProviderClient;
import com.sdk.router.params.ParamsBase;
import com.sdk.router.params.PkgAtdParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Front of the store-launch SDK: credentials, the support check and a request that opens a store
 * page.
 */
public final class StoreLauncher {

    public static void init(String secret, String id) {
        ProviderClient.setAppCredentials(secret, id);
    }

    public static boolean isSupported(Context context, String host, String path) {
        return ProviderClient.checkAccess(context, host, path);
    }

    public static Request newRequest() {
        return new Request();
    }

    /**
     * Collects the request into one map under the keys RequestParser and the params wrappers read.
     */
    public static final class Request {
        /**
         * Each setter makes a new wrapper over this same map, so this map and the context are the
         * only state a Request carries between calls.
         */
        private final Map params = new HashMap();
        private Context context;

        private Request() {
        }

        public final Request setContext(Context context) {
            this.context = context;
            return this;
        }

        public final Request setScheme(String scheme) {
            RequestParser.create(params).setScheme(scheme);
            return this;
        }

        public final Request setHost(String host) {
            RequestParser.create(params).setHost(host);
            return this;
        }

        public final Request setPath(String path) {
            RequestParser.create(params).setPath(path);
            return this;
        }

        public final Request setSource(String src) {
            ParamsBase.wrap(params).put("src", src);
            return this;
        }

        /**
         * Params writes into this Request's map, e.g.
         * newRequest().setPath("/dtd").toParams().setPackageName(p).toRequest() yields one map
         * holding both path and pkg.
         */
        public final Params toParams() {
            return new Params(this);
        }

        /**
         * Returns the same object; nothing is copied or checked, so a request lacking a path or
         * package is only caught when launch is tried.
         */
        public final Request build() {
            return this;
        }

        public final boolean launch() {
            // Without an earlier setContext the context passed here is null.
            return AppLauncher.launch(context, params);
        }
    }

    public static final class Params {
        private final Request request;

        private Params(Request request) {
            this.request = request;
        }

        public final Params setPackageName(String pkg) {
            // Goes straight into the shared map, so a later toRequest().launch() sees the package.
            PkgAtdParams.wrap(request.params).put("pkg", pkg);
            return this;
        }

        public final Request toRequest() {
            return request;
        }
    }
}
