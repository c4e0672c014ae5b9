/*
 * Receives the config-update broadcast and reads the list of changed table names from its extras.
 * When that list is non-empty, it registers three RusTask subclasses and hands each of them the
 * list. Every task that accepts the list runs its onUpdate with the received context. Other
 * actions, null arguments and an empty or missing list end the call, with a log line for each
 * case.
 */
package com.drarivio.shelper.rus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.crackdown.config.TrafficConfigHandler;
import com.drarivio.shelper.intercept.trafficprotect.TrafficProtectRUSHandler;
import com.drarivio.shelper.trafficProtect.TrafficProtectRusTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * RUS广播，数据更新
 */

public class RUSReceiver extends BroadcastReceiver
{
  private List handlers = new ArrayList();

  /**
   * Runs tasks in registration order; accepts decides for each task separately, so several tasks
   * may handle one broadcast.
   */
  private void dispatchUpdate(Context context, List list)
  {
    for (Iterator iterator = handlers.iterator(); iterator.hasNext();)
    {
      RusTask rustask = (RusTask)iterator.next();
      if (rustask.accepts(list)) {
        rustask.onUpdate(context);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    ColorLogger.debug("RUSReceiver", "onReceive intent = " + intent);
    if (context == null || intent == null)
    {
      ColorLogger.error("RUSReceiver", "onReceive context or intent is null");
      return;
    }
    String action = intent.getAction();
    if (TextUtils.isEmpty(action))
    {
      ColorLogger.error("RUSReceiver", "onReceive action is null");
      return;
    }
    if (action.equals("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS"))
    {
      List changeTableNameList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST");
      if ((changeTableNameList == null) || (changeTableNameList.isEmpty()))
      {
        ColorLogger.verbose("RUSReceiver", "onReceive changeTableNameList NULL or Empty");
        return;
      }
      // Tasks must be registered before dispatch, because dispatchUpdate only walks what is
      // already in the list.
      handlers.add(new TrafficProtectRusTask());
        handlers.add(new TrafficProtectRUSHandler());
        handlers.add(new TrafficConfigHandler());
      dispatchUpdate(context, changeTableNameList);
    }
  }
}
