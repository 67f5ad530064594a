/*
 * Runnable that calls flushPendingEvents on the buffer it was given.
 */
package com.cocos.analytics.logcache;

final class FlushTask implements Runnable {

  private final LogBuffer buffer;

  FlushTask(LogBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void run() {
    buffer.flushPendingEvents();
  }
}
