/*
 * Singleton that keeps a traffic protection config in a fixed local XML file and schedules a
 * periodic upload. Construction makes sure the file exists and parses it into the local version
 * and switch fields. saveConfig parses new XML text into the remote fields and compares them with
 * the local ones in shouldUpdate; if the text is newer, it writes it over the file and reparses it
 * as local. uploadIfDue compares today with the last upload date in shared preferences and starts
 * TrackingDcsIntentService once enough days have passed. Both parse paths also store any
 * uploadPeriod attribute in preferences.
 */
package com.drarivio.shelper.trafficProtect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.text.DateFormat;
import android.icu.text.SimpleDateFormat;
import android.text.TextUtils;
import android.util.Xml;

import com.sdk.oaps.core.router.local.common.util.JumpRouter;
import com.drarivio.shelper.intercept.util.ColorLogger;
import com.drarivio.shelper.dcs.TrackingDcsIntentService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

// 负责定点统计相关的工作: 上报
public class TrafficProtectTracker {

  /**
   * volatile, so the double-checked getInstance never sees a partly constructed object.
   */
  private static volatile TrafficProtectTracker instance;
  private Context context;

  private TrafficProtectTracker(Context context) {
    // Keeps the application context, so the singleton does not hold on to the caller's component.
    this.context = context.getApplicationContext();

    try {
      // createFile returns true when the file already exists or was just created; only then is the
      // local config read.
      if (createFile("/data/oppo/coloros/trafficProtect", "/sys_traffic_protecter_config_list.xml"))
      {
        File file = new File("/data/oppo/coloros/trafficProtect", "/sys_traffic_protecter_config_list.xml");
        if (file.exists()) {
          parseConfig(file, null);
        }
      } else {
        ColorLogger.error("TrackingMonitor", "readLocalFile create file failed! ");
      }
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * The first caller's application context is kept; contexts passed on later calls are ignored.
   */
  public static TrafficProtectTracker getInstance(Context context) {
    // The outer check skips the lock once the instance exists; the inner check stops two racing
    // first callers from both constructing it.
    if (instance == null) {
      synchronized (TrafficProtectTracker.class) {
        if (instance == null) {
          instance = new TrafficProtectTracker(context);
        }
      }
    }

    return instance;
  }

  /**
   * Versions are decimal strings compared as longs in shouldUpdate, while switches are compared as
   * text. Remote fields come from saveConfig input and local fields from the file; both start at 0
   * and false.
   */
  private String remoteVersion = "0";
  private String localVersion = "0";
  private String localSwitch = "false";
  private String remoteSwitch = "false";

  // Reads the config either from the local file or from the given xml text
  private void parseConfig(File file, String content) {
    FileInputStream fis = null;
    try {
      List whiteList = new ArrayList();
      List blackList = new ArrayList();
      List whiteCaller = new ArrayList();
      List whiteCallee = new ArrayList();
      List blackCaller = new ArrayList();
      List blackCallee = new ArrayList();
      XmlPullParser parser = Xml.newPullParser();
      if (file != null) {
        fis = new FileInputStream(file);
        parser.setInput(fis, null);
      } else {
        if (content != null) {
          parser.setInput(new StringReader(content));
        }
      }

      // Caller and callee elements are read only if they come before trackMonitor in the document.
      while (true) {
        int type = parser.next();
        String name = parser.getName();
        // getName is null for text events, and the type check excludes end tags, so only named
        // start tags reach the branches.
        if ((!TextUtils.isEmpty(name)) && (type == XmlPullParser.START_TAG)) {
          if ("trackMonitor".equals(name)) {
            String version = parser.getAttributeValue(null, "version");
            String switchValue = parser.getAttributeValue(null, "switch");
            String uploadPeriod = parser.getAttributeValue(null, "uploadPeriod");

            if (file != null) {
              if (!TextUtils.isEmpty(version)) {
                localVersion = version;
              }
              if (!TextUtils.isEmpty(switchValue)) {
                localSwitch = switchValue;
              }
            } else if (content != null) {
              if (!TextUtils.isEmpty(version)) {
                remoteVersion = version;
              }
              if (!TextUtils.isEmpty(switchValue)) {
                remoteSwitch = switchValue;
              }
            }

            if (!TextUtils.isEmpty(uploadPeriod)) {
              // A non-numeric period throws, which ends the parse and is logged by the outer
              // catch; the version and switch already set above are kept.
              int period = Integer.parseInt(uploadPeriod);
              // Stored in the same preferences file from which uploadIfDue reads its last upload
              // date.
              context.getSharedPreferences("traffic_protect_preference_file", Context.MODE_MULTI_PROCESS)
                  .edit().putInt("tracking_upload_period", period).commit();
            }
            // parsing stops after the trackMonitor element
            break;
          } else if ("trackWhiteCallee".equals(name)) {
            // Cleared and refilled with this element's pkg and cpn only when both are non-empty; a
            // later trackWhiteCaller is taken only if this list is non-empty at that point.
            whiteCallee.clear();
            String pkg = parser.getAttributeValue(null, "pkg");
            String cpnName = parser.getAttributeValue(null, "cpn");
            if ((!TextUtils.isEmpty(pkg)) && (!TextUtils.isEmpty(cpnName))) {
              whiteCallee.add(pkg);
              whiteCallee.add(cpnName);
            }
          } else if ("trackWhiteCaller".equals(name)) {
            whiteCaller.clear();
            String pkg = parser.getAttributeValue(null, "pkg");
            String cpnName = parser.getAttributeValue(null, "cpn");
            if ((!TextUtils.isEmpty(pkg)) && (!TextUtils.isEmpty(cpnName)) && (!whiteCallee.isEmpty())) {
              whiteCaller.add(pkg);
              whiteCaller.add(cpnName);
              whiteCaller.addAll(whiteCallee);
              whiteList.add(whiteCaller);
            }
          } else if ("trackBlackCallee".equals(name)) {
            blackCallee.clear();
            String pkg = parser.getAttributeValue(null, "pkg");
            String cpnName = parser.getAttributeValue(null, "cpn");
            if ((!TextUtils.isEmpty(pkg)) && (!TextUtils.isEmpty(cpnName))) {
              blackCallee.add(pkg);
              blackCallee.add(cpnName);
            }
          } else if ("trackBlackCaller".equals(name)) {
            blackCaller.clear();
            String pkg = parser.getAttributeValue(null, "pkg");
            String cpnName = parser.getAttributeValue(null, "cpn");
            if ((!TextUtils.isEmpty(pkg)) && (!TextUtils.isEmpty(cpnName)) && (!blackCallee.isEmpty())) {
              blackCaller.add(pkg);
              blackCaller.add(cpnName);
              blackCaller.addAll(blackCallee);
              blackList.add(blackCaller);
            }
          }
        }

        // Checked after the event is handled, so the loop also ends at the end of the document
        // when trackMonitor is absent.
        if (type == XmlPullParser.END_DOCUMENT)
          break;
      }
    } catch (Exception e) {
      ColorLogger.error("TrackingMonitor", "readLocalFile failed! " + e);
    } finally {
      // The stream is opened only on the file path, so this close only applies there.
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Creates any missing parent directories, then the file. It returns true if the file already
   * existed or createNewFile succeeded, and false when creation fails or throws. fileName is
   * appended to dirPath directly, so it has to start with a separator.
   */
  private static boolean createFile(String dirPath, String fileName)
  {
    boolean flag = false;
    try {
      File file = new File(dirPath);
      if (!file.exists()) {
        file.mkdirs();
      }
      file = new File(dirPath + fileName);
      if (!file.exists()) {
        if (file.createNewFile()) {
          flag = true;
        }
      } else {
        flag = true;
      }
    } catch (Exception e) {
      ColorLogger.error("TrackingMonitor", "createFile failed! " + e);
    }

    return flag;
  }

  /**
   * Returns false when the remote version is not greater than the local one, for example remote 3
   * and local 3. With remote 5 and local 3, it still returns false when both switches are false.
   * It returns true when the switches differ or are not both false, for example local true and
   * remote false.
   */
  private boolean shouldUpdate() {
    try {
      if (Long.parseLong(remoteVersion) <= Long.parseLong(localVersion)) {
        ColorLogger.debug("TrackingMonitor", "updateTrackingFile version return!");
        return false;
      }
    } catch (Exception e) {
      // unparsable versions fall through to the switch check
    }
    if ((localSwitch.equals(remoteSwitch)) && (remoteSwitch.equals("false"))) {
      ColorLogger.debug("TrackingMonitor", "updateTrackingFile switch return!");
      return false;
    }

    return true;
  }

  public final void uploadIfDue() {
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    Date curTime = new Date();
    String curTimeStr = dateFormat.format(curTime);
    SharedPreferences sp = context.getSharedPreferences("traffic_protect_preference_file",
        Context.MODE_MULTI_PROCESS);
    // The default 1971-01-01 makes the first call see a very large day count, so the first upload
    // is due unless the period is even longer.
    String lastTimeStr = sp.getString("tracking_last_upload", "1971-01-01");

    long days = 0L;
    boolean isFormatSuccessful = true;

    try {
      Date curDate = dateFormat.parse(curTimeStr);
      Date lastDate = dateFormat.parse(lastTimeStr);

      long diff = curDate.getTime() - lastDate.getTime();
      // Both dates parse to local midnight of their day, so the rounded division gives whole days
      // even across a daylight-saving change: dates 3 days apart give 259200000 ms / 86400000 = 3.
      days = Math.round(diff / 86400000.0);
    } catch (ParseException e) {
      e.printStackTrace();
      // A stored date that fails to parse blocks the upload for this call and leaves the stored
      // date unchanged.
      isFormatSuccessful = false;
    }

    ColorLogger.debug("TrackingMonitor",
        "curTimeStr=" + curTimeStr + " lastTimeStr=" + lastTimeStr + " days=" + days + " " + JumpRouter.getUploadPeriod(context));
    // The last-upload date is written before the service starts. A second broadcast on the same
    // day then sees 0 days and, as long as the period is above 0, does not start the service
    // again.
    if ((isFormatSuccessful) && (days >= JumpRouter.getUploadPeriod(context))) {
      context.getSharedPreferences("traffic_protect_preference_file", Context.MODE_MULTI_PROCESS)
          .edit().putString("tracking_last_upload", curTimeStr).commit();

      Intent dcsIntent = new Intent();
      dcsIntent.setClass(context, TrackingDcsIntentService.class);
      context.startService(dcsIntent);
    }
  }

  /**
   * Parses configStr into the remote fields first; the text is written over the local file only if
   * shouldUpdate approves. Write failures are swallowed, and the local fields then stay as they
   * were unless the final reparse already ran.
   */
  public final void saveConfig(String configStr) {
    ByteArrayInputStream fis = null;

    parseConfig(null, configStr);

    if (shouldUpdate()) {
      BufferedOutputStream fos = null;
      try {
        boolean exists = createFile("/data/oppo/coloros/trafficProtect", "/sys_traffic_protecter_config_list.xml");
        if (!exists) {
          ColorLogger.error("TrackingMonitor", "readLocalFile create file failed! ");
          return;
        }

        File file = new File("/data/oppo/coloros/trafficProtect", "/sys_traffic_protecter_config_list.xml");
        if (!file.exists()) {
          return;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        fis = new ByteArrayInputStream(configStr.getBytes());

        // FileOutputStream without append truncates the file, so it ends up holding exactly
        // configStr.
        fos = new BufferedOutputStream(new FileOutputStream(file));
        byte[] buffer = new byte[8192];
        int length = -1;

        while ((length = fis.read(buffer)) != -1) {
          fos.write(buffer, 0, length);
        }

        fis.close();
        fos.close();
        // The saved file is now the local config, so later updates are compared with it.
        parseConfig(file, null);
      } catch (Exception e) {
        // ignore
      } finally {
        // Covers exits through exceptions; an IOException from a repeated close is ignored.
        if (fis != null) {
          try {
            fis.close();
          } catch (IOException e) {
            // ignore
          }
        }

        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
            // ignore
          }
        }
      }
    }
  }
}
