/*
 * Runs one package query on the NetManager's handler. It resolves the server URL, sends the
 * pending, source and target package names, parses the reply, and passes the result to whichever
 * listener the manager holds at that moment.
 */
package com.drarivio.shelper.intercept.net;

import com.drarivio.shelper.intercept.PendingPkgInfo;
import com.drarivio.shelper.intercept.QueryResponse;
import com.drarivio.shelper.intercept.util.ColorLogger;

final class QueryRunnable implements Runnable {
    private NetManager manager;

    private PendingPkgInfo queryInfo;

    QueryRunnable(NetManager manager, PendingPkgInfo queryInfo) {
        this.manager = manager;
        this.queryInfo = queryInfo;
    }

    @Override
    public final void run() {
        ColorLogger.info(NetManager.TAG, "QueryRun");
        QueryResponse info = null;
        // The reset makes a request that returns before timing, such as one with an empty URL,
        // report 0 instead of the previous query's time.
        manager.queryElapseTime = 0;
        String serverUrl = manager.resolveServerUrl();

        String srcPkg = queryInfo.sourcePkg;
        String tarPkg = queryInfo.targetPkg;
        // querys and plain hold the same unencoded text, such as pkg=a.b&srcPkg=s&tarPkg=t; the
        // first becomes the URL query and the second goes into the signature.
        String querys = "pkg=" + queryInfo.pendingPkg + "&srcPkg=" + srcPkg + "&tarPkg=" + tarPkg;
        String plain = "pkg=" + queryInfo.pendingPkg + "&srcPkg=" + srcPkg + "&tarPkg=" + tarPkg;
        String json = manager.requestServer(serverUrl, querys, plain);
        info = manager.parseResponse(json);

        if (info != null) {
            ColorLogger.info(NetManager.TAG, "handleResponseResult info = " + info.toString());
            // With no listener set, the result is only logged.
            if (manager.resultListener != null) {
                manager.resultListener.onResponse(info);
            }
        } else {
            ColorLogger.info(NetManager.TAG, "handleResponseResult user default");
            info = new QueryResponse();
            info.resultCode = -4;
            info.queryTime = manager.queryElapseTime;
            if (manager.resultListener != null) {
                manager.resultListener.onResponse(info);
            }
        }
    }
}
