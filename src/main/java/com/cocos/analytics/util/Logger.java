/*
 * Writes every message under the one tag CocosAnalytics; printException also logs the stack trace.
 */
package com.cocos.analytics.util;

import android.util.Log;

public final class Logger {

  private static final String TAG = "CocosAnalytics";

  public static void debug(String message) {
    Log.d(TAG, message);
  }

  public static void error(String message) {
    Log.e(TAG, message);
  }

  public static void printException(Exception e) {
    Log.e(TAG, e.toString(), e);
  }
}
