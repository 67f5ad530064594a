/*
 * Buffers analytics events in memory and moves them into LogDatabase, from which a separate
 * single-thread executor runs uploads. addEvent appends an event's JSON under the shared lock and
 * queues a FlushTask on the scheduler. flushPendingEvents writes each queued entry to the
 * "userEvent" table and then starts a fresh array. The scheduler also runs a heartbeat task every
 * 30 seconds and an upload check every 60 seconds, both given this buffer. checkAndUploadLog
 * flushes first, then submits an UploadTask only when records exist and the previous one has
 * finished.
 */
package com.cocos.analytics.logcache;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.AnalyticsEvent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.util.Logger;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class LogBuffer {

  /**
   * Static, so every LogBuffer instance shares it when reading or swapping pendingEvents.
   */
  private static final Object lock = new Object();

  private ScheduledExecutorService scheduler = null;
  ExecutorService uploadExecutor = null;
  Future uploadTask = null;
  private JSONArray pendingEvents = new JSONArray();
  boolean heartbeatEnabled = false;

  public LogBuffer() {
    scheduler = Executors.newSingleThreadScheduledExecutor();
    // A single scheduler thread runs both periodic tasks and the FlushTasks queued by addEvent one
    // after another, so they never run at the same time.
    scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 30L, 30L, TimeUnit.SECONDS);
    scheduler.scheduleWithFixedDelay(new UploadCheckTask(this), 60L, 60L, TimeUnit.SECONDS);
    uploadExecutor = Executors.newSingleThreadExecutor();
  }

  /**
   * Flushes pending events into the database and starts an upload
   * if records are stored and no upload is running.
   */
  static void checkAndUploadLog(LogBuffer buffer) {
    Logger.debug("checkAndUploadLog");
    // Nothing happens until the agent is initialized; the database gets one open attempt, and the
    // method returns with an error if that fails.
    if (CAAgent.isInited()) {
      if (!LogDatabase.isOpen()) {
        LogDatabase.open();
      }
      if (!LogDatabase.isOpen()) {
        Logger.error("checkAndUploadLog, database is not open!");
        return;
      }
      buffer.flushPendingEvents();
      // Keeping the last Future lets an absent or finished upload be replaced, while a running one
      // blocks a second submit.
      if (LogDatabase.getRecordCount() != 0 && (buffer.uploadTask == null || buffer.uploadTask.isDone())) {
        buffer.uploadTask = buffer.uploadExecutor.submit(new UploadTask(buffer));
      }
    }
  }

  /**
   * Stores an event record in the log database.
   *
   * @param aTableName the table name of event
   * @param aLog the json string of event
   */
  private synchronized void saveRecord(String aTableName, String aLog) {
    if (!LogDatabase.isOpen()) {
      Logger.error("addRecordToDataBase, database init failed!");
      return;
    }
    LogDatabase.insert(aTableName, toUtf8Bytes(aLog));
  }

  private static byte[] toUtf8Bytes(final String text) {

    // A null input and a failed encoding both give null.
    if (text == null) {
      return null;
    }
    try {
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return null;
    }
  }

  /**
   * Queues a heartbeat event while heartbeats are enabled.
   */
  static void sendHeartbeat(LogBuffer buffer) {
    // heartbeatEnabled starts false, so nothing is queued until enableHeartbeat is called.
    if (buffer.heartbeatEnabled) {
      Logger.debug("send heartbeat event");
      Context context = CAAgent.sharedInstance().getContext();
      if (context != null) {
        buffer.addEvent(new HeartbeatEvent(context));
      }
    }
  }

  final void flushPendingEvents() {
    if (pendingEvents != null) {
      synchronized (lock) {
        for (int i = 0; i < pendingEvents.length(); i++) {
          try {
            saveRecord("userEvent", pendingEvents.get(i).toString());
          } catch (JSONException e) {
            Logger.printException(e);
          }
        }
        // The old array is dropped after the loop, so each entry is written at most once; an entry
        // that saveRecord skipped because the database was closed is not kept.
        pendingEvents = new JSONArray();
      }
    }
  }

  public final void destroy() {
    Logger.debug("destroy...");
    // Whatever is still queued is written to the database; the executors are left running.
    flushPendingEvents();
  }

  public final void addEvent(AnalyticsEvent analyticsEvent) {
    if (pendingEvents != null) {
      synchronized (lock) {
        pendingEvents.put(analyticsEvent.toJson());
        scheduler.execute(new FlushTask(this));
      }
    }
  }

  public final void disableHeartbeat() {
    heartbeatEnabled = false;
  }

  public final void enableHeartbeat() {
    heartbeatEnabled = true;
  }
}
