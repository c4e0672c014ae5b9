package com.drarivio.shelper.intercept.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One process-wide handler thread at priority 10, the platform background priority, created lazily
 * on first use.
 */
public class BackgroundScheduler extends HandlerThread {

  private static BackgroundScheduler instance;
  private static Handler handler;

  private BackgroundScheduler() {
    super("color.bg", 10);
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
   * Callers hold the class lock, so the thread is started and the handler built at most once.
   */
  private static void ensureStarted() {
    if (instance == null) {
      instance = new BackgroundScheduler();
      instance.start();
      instance.getLooper().setTraceTag(64L);
      handler = new Handler(instance.getLooper());
    }
  }
}
