/*
 * Process-wide singleton that posts package queries, config-key changes, statistic uploads and
 * switch-state reports as messages to WorkerHandler on the BackgroundScheduler looper. A query's
 * caller first queues a QueryCallback in callbacks. The worker's answer comes back through
 * onResponse and is posted to MainHandler on the main looper, where the oldest queued callback is
 * taken and called. The what codes sent here must match the cases in WorkerHandler.
 */
package com.drarivio.shelper.intercept;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlavia.launch.router.local.launcher.AppLauncher;
import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.drarivio.shelper.intercept.config.InterceptConfig;
import com.drarivio.shelper.intercept.config.InterceptInfo;
import com.drarivio.shelper.intercept.util.BackgroundScheduler;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.intercept.net.NetManager;

import java.io.PrintWriter;
import java.util.LinkedList;

public final class ColorInterceptManager implements ResponseListener {
    private static final String TAG = "ColorInterceptManager";

    private static ColorInterceptManager instance = null;

    Context context;

    InterceptConfig config;

    NetManager queryHandler;

    /**
     * One callback for each query not yet answered, in the order asked, which is the order the
     * answers come in. A caller that has gone leaves null in its place.
     */
    final LinkedList<QueryCallback> callbacks = new LinkedList<>();

    JumpRouter rusParser;

    AppLauncher statisticReporter;

    private Handler mainHandler = new MainHandler(this,Looper.getMainLooper());

    private Handler workerHandler = new WorkerHandler(this,BackgroundScheduler.getInstance().getLooper());

    private ColorInterceptManager(Context context){
        this.context = context;

        this.config = InterceptConfig.getInstance(context);
        this.queryHandler = new NetManager(context,this.config);
        this.rusParser = new JumpRouter(context,this.config);
        this.statisticReporter = new AppLauncher(context);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance and ignore the
     * context they pass.
     */
    public static ColorInterceptManager getInstance(Context context){
        if(instance == null){
            instance = new ColorInterceptManager(context);
        }
        return instance;
    }

    public final InterceptInfo getConfig(){
        if(this.config !=null){
            return this.config.getConfig();
        }
        return null;
    }

    public final void requestReportDcs(DcsReportInfo reportInfo){
        ColorLogger.debug(TAG,"requestReportDcs");
        if (reportInfo!=null){
            Message msg = Message.obtain(this.workerHandler,2);
            msg.obj = reportInfo;
            msg.sendToTarget();
        }
    }

    /**
     * 收到查询请求，交给工作线程处理
     * @param info 查询包的相关信息
     */
    public final void requestQueryPkg (PendingPkgInfo info,QueryCallback callback){
        ColorLogger.debug(TAG,"requestQueryPkg info = "+info);
        // Without a callback, nothing is queued or sent. The callback is queued before the message
        // is posted, so it is already in place when the answer arrives.
        if (callback!=null){
            this.callbacks.add(callback);
            Message msg = Message.obtain(this.workerHandler,0);
            msg.obj = info;
            msg.sendToTarget();
        }
    }
    @Override
    public final void onResponse(QueryResponse response) {
        // WorkerHandler calls this on the background looper; posting the answer moves it onto the
        // main looper for MainHandler.
        ColorLogger.debug(TAG,"onResponse info = "+response);
        if (response!=null){
            Message msg = Message.obtain(this.mainHandler,0);
            msg.obj = response;
            msg.sendToTarget();
        }
    }

    public final void dump(PrintWriter writer, String[] args){
        if (this.config!=null){
            this.config.dump(writer,args);
        }
    }

    public final void requestRusParse(String key){
        ColorLogger.debug(TAG,"requestRusParse key = "+key);
        Message msg = Message.obtain(this.workerHandler,1);
        msg.obj = key;
        msg.sendToTarget();
    }

    public final String getServerUrl(){
        String result = null;
        if ((this.queryHandler!=null)){
            result = this.queryHandler.getServerUrl();
        }
        return result;
    }

    /**
     * Carries no payload, because WorkerHandler reads the current config itself when the message
     * runs.
     */
    public final void requestReportSwitchState(){
        ColorLogger.debug(TAG,"requestReportSwitchState");
        Message msg = Message.obtain(this.workerHandler,3);
        msg.sendToTarget();
    }

    /**
     * Nulls the slot instead of removing it, so the queue stays in step with the answers still to
     * come. With [A, B], clearing A gives [null, B]: the first answer is dropped and the second
     * reaches B. Removing A instead would hand A's answer to B. Only the first equal entry is
     * cleared.
     */
    public final void clearCallback(QueryCallback callback){
        int index = this.callbacks.indexOf(callback);
        if (index >= 0) {
            this.callbacks.set(index, null);
        }
    }
}
