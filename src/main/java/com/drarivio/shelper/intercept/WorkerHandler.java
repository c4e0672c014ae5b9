/*
 * Runs on the BackgroundScheduler looper and carries out the requests ColorInterceptManager posts,
 * chosen by msg.what. Code 0 queries a package, 1 passes a changed config key to rusParser, 2
 * uploads one statistic, and 3 reports whether the config supports intercepting. The handler keeps
 * no state of its own and reads the manager's fields on each message; query answers go back
 * through manager.onResponse.
 */
package com.drarivio.shelper.intercept;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivio.shelper.intercept.config.InterceptInfo;
import com.drarivio.shelper.intercept.report.DcsReporter;
import com.drarivio.shelper.intercept.util.ColorLogger;

final class WorkerHandler extends Handler {
    private ColorInterceptManager manager = null;

    WorkerHandler(ColorInterceptManager manager,Looper looper){
        super(looper);
        this.manager = manager;
    }

    public final void handleMessage(Message msg){
        // The first switch only names the message for the log line; the second switch does the
        // work.
        String messageType = "UNKNOW_TYPE";
        switch (msg.what){
            case 0:
                messageType = "COLOR_MSG_QUERY_PKG";
                break;
            case 1:
                messageType = "COLOR_MSG_PARSE_RUS";
                break;
            case 2:
                messageType = "COLOR_MSG_UPLOAD_STATISTIC";
                break;
            case 3:
                messageType = "COLOR_MSG_UPLOAD_SWITCH_STATE";
                break;
            default:
        }
        ColorLogger.debug("ColorInterceptManager","handleMessage msg = "+messageType);
        switch (msg.what){
            case 0:
                PendingPkgInfo pendingPkg = (PendingPkgInfo) msg.obj;
                ColorLogger.debug("ColorInterceptManager","handleParseIntent pendingPkg = "+pendingPkg);
                if (pendingPkg!=null){
                    InterceptInfo config = this.manager.getConfig();
                    // When the config is missing or unsupported, an answer is made here with
                    // resultCode -3 and the pending package name, so the caller's queued callback
                    // still gets its answer in turn.
                    if ((config!=null)&&(config.isSupport())){
                        if (this.manager.queryHandler!=null){
                            // Passes the manager as listener, so the answer comes back through
                            // onResponse.
                            this.manager.queryHandler.queryPackage(pendingPkg,this.manager);
                        }
                    }
                    else {
                        ColorLogger.debug("ColorInterceptManager","handleQueryPkg unsupport");
                        QueryResponse response = new QueryResponse();
                        response.resultCode = -3;
                        response.pkgName = pendingPkg.pendingPkg;
                        this.manager.onResponse(response);
                    }
                }
                break;
            case 1:
                String key = (String) msg.obj;
                ColorLogger.debug("ColorInterceptManager","handleParseRus key = "+key);
                if (this.manager.rusParser!=null){
                    this.manager.rusParser.onConfigKeyChanged(key);
                }
                break;
            case 2:
                DcsReportInfo reportInfo = (DcsReportInfo) msg.obj;
                ColorLogger.debug("ColorInterceptManager","handleUploadStatistic");
                if (reportInfo!=null){
                    this.manager.statisticReporter.reportFlowIntercept(reportInfo);
                }
                break;
            case 3:
                // State is 1 only when the config exists and reports support; a missing config
                // counts as 0.
                int state = 0;
                if ((this.manager.config!=null)&&(this.manager.config.getConfig()!=null)&&(this.manager.config.getConfig().isSupport())){
                    state = 1;
                }
                ColorLogger.debug("ColorInterceptManager","handleUploadSwitchState state = "+state);
                DcsReporter.getInstance().report(this.manager.context,"2017101","flow_protection_intercept",state);
                break;
            // Any other what code is logged and otherwise ignored.
            default:
                ColorLogger.error("ColorInterceptManager","UNKNOW message");
                break;
        }
    }
}
