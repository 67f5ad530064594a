/*
 * Builds a "heartbeat" event that also carries the app's package name, which is read once from the
 * given context when the object is created.
 */
package com.cocos.analytics.event;

import android.content.Context;

import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server that the app is still running.
 */
public class HeartbeatEvent extends AnalyticsEvent {

  private final String packageName;

  public HeartbeatEvent(Context context) {
    super("heartbeat");
    packageName = context.getPackageName();
  }

  @Override
  public JSONObject toJson() {
    // Starts from the base name and timestamp, then adds package_name.
    JSONObject json = super.toJson();
    try {
      json.put("package_name", packageName);
    } catch (JSONException e) {
      Logger.printException(e);
    }
    return json;
  }
}
