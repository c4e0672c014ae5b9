/*
 * Holds one lazily started HandlerThread and a Handler on its looper. Both getters take the class
 * lock and call ensureStarted, so the first caller starts the thread and every later caller gets
 * the same pair.
 */
package com.drarivio.shelper.intercept.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.Trace;

/**
 * One process-wide handler thread at the platform background priority, created lazily on first
 * use.
 */
public class BackgroundScheduler extends HandlerThread {

  private static BackgroundScheduler instance;
  private static Handler handler;

  private BackgroundScheduler() {
    super("color.bg", Process.THREAD_PRIORITY_BACKGROUND);
  }

  public static BackgroundScheduler getInstance() {
    synchronized (BackgroundScheduler.class) {
      ensureStarted();
      return instance;
    }
  }

  public static Handler getHandler() {
    synchronized (BackgroundScheduler.class) {
      ensureStarted();
      return handler;
    }
  }

  /**
   * Must run under the class lock. start comes before getLooper because the looper exists only
   * once the thread is running.
   */
  private static void ensureStarted() {
    if (instance == null) {
      instance = new BackgroundScheduler();
      instance.start();
      instance.getLooper().setTraceTag(Trace.TRACE_TAG_ACTIVITY_MANAGER);
      handler = new Handler(instance.getLooper());
    }
  }
}
