/*
 * Hooks the traffic-protect config into the update tasks: accepts claims a changed list naming
 * that config, and onUpdate then starts TrafficProtectRUSIntentService.
 */
package com.drarivio.shelper.trafficProtect;

import android.content.Context;
import android.content.Intent;

import com.drarivio.shelper.rus.RusTask;

import java.util.List;

/**
 * Starts the tracking config update when the traffic-protect config list changes.
 */
public final class TrafficProtectRusTask extends RusTask {

  @Override
  public final void onUpdate(Context context) {
    context.startService(new Intent(context, TrafficProtectRUSIntentService.class));
  }

  @Override
  public final boolean accepts(List list) {
    // A null list is rejected rather than throwing.
    return list != null && list.contains("sys_traffic_protecter_config_list");
  }
}
