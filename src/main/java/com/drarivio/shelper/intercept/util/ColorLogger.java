/*
 * Wraps android.util.Log and prefixes every tag with CII_. verbose and debug write only when
 * either of two system properties is true; these are read once when the class loads, and the
 * methods return 0 when they skip. info, warning, error and wtf always write.
 */
package com.drarivio.shelper.intercept.util;

import android.os.SystemProperties;
import android.util.Log;

/**
 * A simple log tool.
 */

public final class ColorLogger {

  private final static boolean panicEnabled = SystemProperties.getBoolean("persist.sys.assert.panic",
      false);
  private final static boolean debugEnabled = SystemProperties.getBoolean("debug.sys.shelper.log",
      false);

  public static int verbose(String tag  , String msg ){
    int res = 0;
    if(panicEnabled || debugEnabled) {
      res = Log.v("CII_" + tag, msg);
    }
    return res;
  }

  public static int wtf(String tag  , Throwable tr){
    // Passes the fixed prefix as the log tag and the caller's tag as the message.
    return Log.wtf("CII_",tag, tr);
  }

  public static int debug(String tag , String msg ){
    int res = 0;
    if(panicEnabled || debugEnabled) {
      res = Log.d("CII_" + tag, msg);
    }
    return res;
  }

  public static int info(String tag, String msg){
    return Log.i("CII_" + tag, msg);
  }

  public static int warning(String tag, String msg){
    return Log.w("CII_" + tag, msg);
  }

  public static int error(String tag, String msg){
    return Log.e("CII_" + tag, msg);
  }
}
