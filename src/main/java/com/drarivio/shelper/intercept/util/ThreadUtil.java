/*
 * Uses the same lazy single HandlerThread pattern as the background scheduler, but at default
 * priority and under its own thread name. getHandler creates, starts and binds the thread under
 * the class lock on the first call, and returns the same Handler on every later call.
 */
package com.drarivio.shelper.intercept.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.Trace;

// 非主线程
public class ThreadUtil extends HandlerThread {

  private static ThreadUtil instance;
  private static Handler handler;

  private ThreadUtil() {
    super("color.io", Process.THREAD_PRIORITY_DEFAULT);
  }

  public static Handler getHandler() {
    synchronized (ThreadUtil.class) {
      if (instance == null) {
        instance = new ThreadUtil();
        instance.start();
        instance.getLooper().setTraceTag(Trace.TRACE_TAG_ACTIVITY_MANAGER);
        handler = new Handler(instance.getLooper());
      }

      return handler;
    }
  }
}
