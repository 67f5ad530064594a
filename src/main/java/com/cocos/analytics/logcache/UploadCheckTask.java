/*
 * Runnable that passes its buffer to the static checkAndUploadLog.
 */
package com.cocos.analytics.logcache;

final class UploadCheckTask implements Runnable {

  private final LogBuffer buffer;

  UploadCheckTask(LogBuffer buffer) {
    this.buffer = buffer;
  }

  @Override
  public void run() {
    LogBuffer.checkAndUploadLog(buffer);
  }
}
