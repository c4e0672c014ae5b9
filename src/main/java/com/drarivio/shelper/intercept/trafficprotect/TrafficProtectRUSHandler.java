/*
 * RUS task for the traffic protecter config list. It accepts an update only when the changed-list
 * names include that list. It then asks the intercept manager singleton, obtained with the
 * application context, to parse that list.
 */
package com.drarivio.shelper.intercept.trafficprotect;

import android.content.Context;

import com.drarivio.shelper.intercept.ColorInterceptManager;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.rus.RusTask;

import java.util.List;

public final class TrafficProtectRUSHandler extends RusTask {

  private static final String LISTNAME_TRAFFICPROTECTER_CONFIG = "sys_traffic_protecter_config_list";

  @Override
  public final void onUpdate(Context context){
    ColorLogger.info("ColorTrafficProtectRUS", "updateFile");
    ColorInterceptManager.getInstance(context.getApplicationContext()).requestRusParse(LISTNAME_TRAFFICPROTECTER_CONFIG);
  }

  @Override
  public final boolean accepts(List list)
  {
    return list != null && list.contains(LISTNAME_TRAFFICPROTECTER_CONFIG);
  }
}
