/*
 * For each intent, on the IntentService worker thread, queries the update provider for the xml
 * column of the traffic protecter config list row. When text comes back, it passes it to
 * TrafficProtectTracker.saveConfig, which decides whether to store it.
 */
package com.drarivio.shelper.trafficProtect;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.intercept.util.UrlMap;

/**
 * rus的服务
 */
public class TrafficProtectRUSIntentService extends IntentService
{
  public TrafficProtectRUSIntentService()
  {
    super(TrafficProtectRUSIntentService.class.getName());
  }

  /**
   * Returns the xml of the first row matching filterName. It returns null when the cursor is null
   * or empty or the query throws, and the cursor is closed in every case.
   */
  private static String queryConfigXml(Context context, String filterName)
  {
    Cursor cursor = null;
    String result = null;
    String[] projection = { "xml" };
    try
    {
      ContentResolver cr = context.getContentResolver();
      String where = "filtername=\"" + filterName + "\"";
      cursor = cr.query(UrlMap.romUpdateUri, projection, where, null, null);
      if ((cursor != null) && (cursor.getCount() > 0))
      {
        int xmlColumnIndex = cursor.getColumnIndex("xml");
        // A new cursor sits before the first row, so one moveToNext lands on the first row.
        cursor.moveToNext();
        result = cursor.getString(xmlColumnIndex);
      }
      else
      {
        ColorLogger.warning("TrafficProtectRUSIntentService", "The Filtrate app cursor is null !!!");
      }
    }
    catch (Exception e)
    {
      ColorLogger.warning("TrafficProtectRUSIntentService", "We can not get Filtrate app data from provider,because of " + e);
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    String xmlStr = queryConfigXml(this, "sys_traffic_protecter_config_list");
    if (!TextUtils.isEmpty(xmlStr)) {
      TrafficProtectTracker.getInstance(this).saveConfig(xmlStr);
    }
  }
}
