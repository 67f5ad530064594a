/*
 * Gives static, synchronized access to one SQLite handle that holds the queue of analytics
 * records. open must succeed before insert, getRecordCount, getRecords or deleteRecordsUpTo are
 * called, because those use the handle without a null check; callers test this with isOpen.
 * Records are read in id order and removed by id range, so the autoincrement id keeps the queue
 * oldest first.
 */
package com.cocos.analytics.logcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.util.Logger;

/**
 * Event records waiting for upload, kept in SQLite: one row a record, with the name of the event
 * table it belongs to and its UTF-8 JSON.
 */
public final class LogDatabase {

  private static final String DB_NAME = "cocos_analytics.db";
  private static final String TABLE = "log_records";
  private static SQLiteDatabase database = null;

  public static synchronized boolean isOpen() {
    return database != null && database.isOpen();
  }

  public static synchronized void open() {
    Context context = CAAgent.sharedInstance().getContext();
    // A second open does nothing. Before CAAgent.init there is no context, so no database is
    // created.
    if (isOpen() || context == null) {
      return;
    }
    try {
      database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
      database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
          + " (id INTEGER PRIMARY KEY AUTOINCREMENT, event_table TEXT NOT NULL, data BLOB NOT NULL)");
    } catch (RuntimeException e) {
      Logger.printException(e);
      // A failed open leaves the handle null, so isOpen stays false.
      database = null;
    }
  }

  public static synchronized void insert(String tableName, byte[] data) {
    if (data == null) {
      return;
    }
    ContentValues values = new ContentValues();
    values.put("event_table", tableName);
    values.put("data", data);
    database.insert(TABLE, null, values);
  }

  public static synchronized long getRecordCount() {
    return DatabaseUtils.queryNumEntries(database, TABLE);
  }

  /**
   * The oldest records first: columns id, event_table and data.
   */
  static synchronized Cursor getRecords(int limit) {
    return database.query(TABLE, new String[] {"id", "event_table", "data"}, null, null, null, null,
        "id", String.valueOf(limit));
  }

  /**
   * Removes every row whose id is at most lastId, for example the whole batch read just before
   * whose last id was 100.
   */
  static synchronized void deleteRecordsUpTo(long lastId) {
    database.delete(TABLE, "id <= ?", new String[] {String.valueOf(lastId)});
  }
}
