/*
 * Collects request parameters in one map through chained setters, each writing a key via a params
 * wrapper, and build hands that map with the context to a new ProviderClient that has no options.
 */
package com.sdk.oaps.provider;

import android.content.Context;

import com.sdk.oaps.RequestParser;
import com.sdk.router.params.KwParams;
import com.sdk.router.params.ParamsBase;
import com.sdk.router.params.PkgAtdParams;

import java.util.HashMap;
import java.util.Map;

public final class ProviderClientBuilder {
    private Context context;
    /**
     * Passed to the client by reference, so setters called after build still change what that
     * client sends.
     */
    private Map params = new HashMap();

    ProviderClientBuilder() {
    }

    /*
        添加sgtp
     */
    public final ProviderClientBuilder enableSgtp() {
        // Flags are stored as the string "1", unlike enableAd, which stores Boolean true.
        ParamsBase.wrap(params).put("sgtp", "1");
        return this;
    }

    /*
        设置Context
     */
    public final ProviderClientBuilder setContext(Context context) {
        // Not checked; if never set, the built client holds a null context.
        this.context = context;
        return this;
    }

    /*
        设置协议Scheme
     */
    public final ProviderClientBuilder setScheme(String scheme) {
        RequestParser.create(params).setScheme(scheme);
        return this;
    }

    /*
        设置goback
     */
    public final ProviderClientBuilder enableGoBack() {
        ParamsBase.wrap(params).put("goback", "1");
        return this;
    }

    /*
        设置协议Host
     */
    public final ProviderClientBuilder setHost(String host) {
        RequestParser.create(params).setHost(host);
        return this;
    }

    /*
        设置atd和ad
     */
    public final ProviderClientBuilder enableAd() {
        PkgAtdParams.wrap(params).put("atd", Boolean.valueOf(true));
        KwParams.wrap(params).put("ad", Boolean.valueOf(true));
        return this;
    }

    /*
        设置协议Path
     */
    public final ProviderClientBuilder setPath(String path) {
        RequestParser.create(params).setPath(path);
        return this;
    }

    public final ProviderClient build() {
        // Null options make insertDefault use DefaultResultListener.
        return new ProviderClient(context, params, null);
    }

    public final ProviderClientBuilder setPackage(String pkg) {
        PkgAtdParams.wrap(params).put("pkg", pkg);
        return this;
    }

    public final ProviderClientBuilder setEnterMod(String enterMod) {
        ParamsBase.wrap(params).put("enterMod", enterMod);
        return this;
    }
}
