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
                // The callback is cleared after one delivery, so each request gets at most one
                // response. Responses that arrive with no callback set are dropped.
                if ((this.manager.callback!=null)&&(response!=null)){
                    this.manager.callback.onResponse(response);
                    this.manager.callback = null;
                }
        }
    }
}
