package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.logcache.LogDatabase;

/**
 * Holds the application context for the analytics classes. Nothing is stored or uploaded until
 * init has run.
 */
public final class CAAgent {

  private static final CAAgent instance = new CAAgent();
  private static volatile boolean inited = false;
  private Context context = null;

  public static CAAgent sharedInstance() {
    return instance;
  }

  /**
   * Keeps the application context and opens the log database.
   */
  public static void init(Context aContext) {
    instance.context = aContext.getApplicationContext();
    LogDatabase.open();
    inited = true;
  }

  public static boolean isInited() {
    return inited;
  }

  public Context getContext() {
    return context;
  }
}
