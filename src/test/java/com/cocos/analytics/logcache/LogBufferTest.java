/*
 * Tests LogBuffer under Robolectric through its flush, heartbeat and upload-check tasks, against
 * the real LogDatabase. The tests run in name order because CAAgent's init is static and stays in
 * effect. Test a must run first to see the database closed, and later tests may find records that
 * earlier ones left. uploadCheck waits on uploadTask so that an upload has finished before the
 * assertions run.
 */
package com.cocos.analytics.logcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.AnalyticsEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServers;

/** In name order: CAAgent stays initialised once a test has initialised it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogBufferTest {

    /** Runs the scheduled upload check and waits for the upload it starts. */
    private static void uploadCheck(LogBuffer buffer) throws Exception {
        new UploadCheckTask(buffer).run();
        // Waits only when the check has left an upload task behind.
        if (buffer.uploadTask != null) {
            buffer.uploadTask.get();
        }
    }

    @Test
    public void a_nothingIsStoredBeforeInitAndRecordsStayWhenTheServerRefuses() throws Exception {
        LogBuffer buffer = new LogBuffer();
        buffer.addEvent(new AnalyticsEvent("early"));
        buffer.flushPendingEvents();
        uploadCheck(buffer);
        // Before init there is no context, so LogDatabase.open could not have created the
        // database.
        assertFalse(LogDatabase.isOpen());

        // Points uploads at local port 1, where the connection is expected to fail, so the new
        // record should stay in the table.
        System.setProperty("analytics.server", "http://127.0.0.1:1/collect");
        CAAgent.init(RuntimeEnvironment.getApplication());
        buffer.addEvent(new AnalyticsEvent("kept"));
        uploadCheck(buffer);
        assertEquals(1, LogDatabase.getRecordCount());
    }

    @Test
    public void b_eventsReachTheServerAndLeaveTheDatabase() throws Exception {
        HttpServer server = StandInServers.start();
        CAAgent.init(RuntimeEnvironment.getApplication());
        // Drops bodies collected earlier, so the size check counts only this test's upload.
        StandInServers.collected.clear();
        LogBuffer buffer = new LogBuffer();
        buffer.addEvent(new AnalyticsEvent("level_up"));
        buffer.addEvent(new AnalyticsEvent("chips_bought"));
        uploadCheck(buffer);
        server.stop(0);
        // Both events arrive in a single request, because one batch holds up to 100 records.
        assertEquals(1, StandInServers.collected.size());
        String body = StandInServers.collected.get(0);
        assertTrue(body.contains("\"event\":\"level_up\"") && body.contains("\"event\":\"chips_bought\""));
        assertEquals(0, LogDatabase.getRecordCount());
    }

    @Test
    public void c_heartbeatsOnlyWhileEnabled() throws Exception {
        CAAgent.init(RuntimeEnvironment.getApplication());
        LogBuffer buffer = new LogBuffer();
        // Counts from the current total, since earlier tests may have left records.
        long stored = LogDatabase.getRecordCount();
        // Before enableHeartbeat a heartbeat adds nothing; the flush makes sure any queued event
        // would have been written.
        new HeartbeatTask(buffer).run();
        buffer.flushPendingEvents();
        assertEquals(stored, LogDatabase.getRecordCount());
        buffer.enableHeartbeat();
        new HeartbeatTask(buffer).run();
        buffer.flushPendingEvents();
        assertEquals(stored + 1, LogDatabase.getRecordCount());
        buffer.disableHeartbeat();
        new HeartbeatTask(buffer).run();
        buffer.flushPendingEvents();
        assertEquals(stored + 1, LogDatabase.getRecordCount());
    }
}
