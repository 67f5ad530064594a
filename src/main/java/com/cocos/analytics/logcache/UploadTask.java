package com.cocos.analytics.logcache;

import android.database.Cursor;

import com.cocos.analytics.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stored records, oldest first and at most BATCH_SIZE at a time, to the analytics
 * collection server, and deletes them once the server accepts them. Records the server does not
 * accept stay for the next upload.
 */
final class UploadTask implements Runnable {

  private static final int BATCH_SIZE = 100;
  private static final int TIMEOUT_MS = 10000;

  /**
   * The buffer has already flushed its events into the database; the upload reads only that.
   */
  UploadTask(LogBuffer buffer) {
  }

  /**
   * The "analytics.server" system property points uploads at another server.
   */
  static String getServer() {
    return System.getProperty("analytics.server", "https://analytics-server.example/collect");
  }

  @Override
  public void run() {
    try {
      while (LogDatabase.isOpen() && LogDatabase.getRecordCount() > 0) {
        JSONArray events = new JSONArray();
        long lastId = -1;
        Cursor cursor = LogDatabase.getRecords(BATCH_SIZE);
        try {
          while (cursor.moveToNext()) {
            lastId = cursor.getLong(0);
            JSONObject record = new JSONObject();
            record.put("table", cursor.getString(1));
            record.put("event", new JSONObject(new String(cursor.getBlob(2), StandardCharsets.UTF_8)));
            events.put(record);
          }
        } finally {
          cursor.close();
        }
        if (!send(events.toString())) {
          return;
        }
        LogDatabase.deleteRecordsUpTo(lastId);
        Logger.debug("uploaded " + events.length() + " records");
      }
    } catch (Exception e) {
      Logger.printException(e);
    }
  }

  private boolean send(String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(getServer()).openConnection();
    try {
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Content-Type", "application/json");
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write(body.getBytes(StandardCharsets.UTF_8));
      out.close();
      int status = connection.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        Logger.error("upload refused, status " + status);
      }
      return status == HttpURLConnection.HTTP_OK;
    } finally {
      connection.disconnect();
    }
  }
}
