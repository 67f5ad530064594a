/*
 * Runnable that passes its buffer to the static sendHeartbeat.
 */
package com.cocos.analytics.logcache;

final class HeartbeatTask implements Runnable {

  private final LogBuffer buffer;

  HeartbeatTask(LogBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void run() {
    LogBuffer.sendHeartbeat(buffer);
  }
}
