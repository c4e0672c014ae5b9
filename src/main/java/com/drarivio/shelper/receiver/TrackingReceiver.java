/*
 * Handles the periodic upload broadcast. For either accepted action it lets TrafficProtectTracker
 * decide whether its upload is due, then asks the intercept manager to report the switch state.
 * Null arguments or an empty action are ignored.
 */
package com.drarivio.shelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivio.shelper.intercept.ColorInterceptManager;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.trafficProtect.TrafficProtectTracker;

// 接受DCS的定时上传广播, 并进行上传
public class TrackingReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    ColorLogger.verbose("TrackingReceiver", "onReceive intent = " + intent);

    if (context == null || intent == null) {
      return;
    }

    String action = intent.getAction();
    if (TextUtils.isEmpty(action)) {
      return;
    }

    // The two action names are handled identically.
    if (action.equals("oppo.intent.action.OPPO_DCS_PERIOD_UPLOAD") ||
        action.equals("android.intent.action.OPPO_DCS_PERIOD_UPLOAD")) {

      TrafficProtectTracker.getInstance(context).uploadIfDue();
      ColorInterceptManager.getInstance(context.getApplicationContext()).requestReportSwitchState();
    }
  }
}
