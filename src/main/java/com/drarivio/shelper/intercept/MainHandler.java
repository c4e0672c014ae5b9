package com.drarivio.shelper.intercept;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivio.shelper.intercept.util.ColorLogger;

/**
 * Runs on the main looper and delivers query results to the pending callback.
 */
final class MainHandler extends Handler {
    private  ColorInterceptManager manager = null;
    MainHandler(ColorInterceptManager manager, Looper looper){
        super(looper);
        this.manager = manager;
    }

    public final void handleMessage(Message msg){
        ColorLogger.debug("ColorInterceptManager","handleMessage msg.what = "+msg.what);
        switch (msg.what){
            case 0:
                QueryResponse response = (QueryResponse) msg.obj;
                // Each response goes to the callback of the oldest request still waiting, so each
                // request gets at most one response. One whose caller has gone is dropped.
                QueryCallback callback = this.manager.callbacks.poll();
                if ((callback!=null)&&(response!=null)){
                    callback.onResponse(response);
                }
        }
    }
}
