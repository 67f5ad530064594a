/*
 * One analytics event, made of its name and the wall-clock time in milliseconds at which the
 * object was created; subclasses add fields by extending toJson.
 */
package com.cocos.analytics.event;

import com.cocos.analytics.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event: its name and the time it happened.
 */
public class AnalyticsEvent {

  private final String name;
  private final long timestamp = System.currentTimeMillis();

  public AnalyticsEvent(String name) {
    this.name = name;
  }

  /**
   * A failed put is logged, and the partly filled object is still returned.
   */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      json.put("event", name);
      json.put("timestamp", timestamp);
    } catch (JSONException e) {
      Logger.printException(e);
    }
    return json;
  }
}
