package com.norlatra.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.norlatra.Host;
import com.norlatra.NewDeuceswild3AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AmazonIapManagerTest {

    private HttpServer server;

    /**
     * PurchasingService.paying is static, so it is reset after each test.
     */
    @After
    public void tearDown() {
        PurchasingService.paying = false;
        // server stays null when a test fails before it starts one.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Resumes the activity and counts the receipts that the purchase updates bring back. */
    private static int receiptsOnResume(ActivityController<NewDeuceswild3AppActivity> controller) {
        // The log is cleared so that only lines from this resume are counted.
        ShadowLog.clear();
        // Pausing and then resuming makes the app ask for purchase updates again.
        controller.pause().resume();
        Host.idle();
        int receipts = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AmazonIapListener")) {
            // The listener's onPurchaseUpdatesResponse lines are counted, but a line containing
            // Status is skipped so it does not count as a receipt.
            if (item.msg.startsWith("onPurchaseUpdatesResponse") && !item.msg.contains("Status")) {
                receipts++;
            }
        }
        return receipts;
    }

    @Test
    public void paidPurchaseIsVerifiedFulfilledAndAnswered() throws Exception {
        server = StandInServers.start();
        ActivityController<NewDeuceswild3AppActivity> controller = Host.start();
        PurchasingService.paying = true;
        AmazonIapManager.getInstance().purchaseItem("chips_100", null, 4);
        assertEquals("{\"code\":0}", Host.awaitJs(4));
        assertEquals("Purchase complete. The chips will be added to your account shortly.", ShadowToast.getTextOfLatestToast());
        // The receipt was fulfilled after code 0, so nothing comes back on resume.
        assertEquals(0, receiptsOnResume(controller));
    }

    @Test
    public void receiptLeftUnverifiedWhenTheServerIsDownIsRestoredOnResume() throws Exception {
        // Nothing listens on port 1 of the loopback address, so verification cannot reach a server
        // and the answer is code 1.
        System.setProperty("payment.server", "http://127.0.0.1:1/slots");
        ActivityController<NewDeuceswild3AppActivity> controller = Host.start();
        PurchasingService.paying = true;
        AmazonIapManager.getInstance().purchaseItem("chips_100", null, 5);
        assertEquals("{\"code\":1}", Host.awaitJs(5));

        server = StandInServers.start();
        // The receipt left unfulfilled comes back once and is verified against the server that has
        // just started. Its code 0 answer goes to the old callback id 5.
        assertEquals(1, receiptsOnResume(controller));
        assertEquals("{\"code\":0}", Host.awaitJs(5));
        assertEquals(0, receiptsOnResume(controller));
    }

    @Test
    public void purchaseAnswersCode5WithoutAUserIdOrWhenItFails() throws Exception {
        server = StandInServers.start();
        Host.start();
        AmazonIapManager manager = AmazonIapManager.getInstance();
        manager.setAmazonUserId(null, null);
        manager.purchaseItem("chips_100", null, 6);
        assertEquals("{\"code\":5}", Host.awaitJs(6));
        assertEquals("Sorry, Amazon in-app Purchasing not supported!", ShadowToast.getTextOfLatestToast());
        manager.setAmazonUserId("", "US");
        manager.purchaseItem("chips_100", null, 7);
        assertEquals("{\"code\":5}", Host.awaitJs(7));
        assertEquals("Sorry, please sign in and retry purchase!", ShadowToast.getTextOfLatestToast());
        manager.setAmazonUserId("amzn1.account.x", "US");
        manager.purchaseItem("chips_100", null, 8);
        assertEquals("{\"code\":5}", Host.awaitJs(8));
        assertEquals("Sorry, purchase failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVerificationLeavesTheReceiptAndAlreadyAddedFulfillsIt() throws Exception {
        List<String> requests = new ArrayList<>();
        server = Host.serve(requests, "{\"code\":3,\"msg\":\"invalid\"}".getBytes(), "{\"code\":2,\"msg\":\"already added\"}".getBytes());
        System.setProperty("payment.server", Host.url(server));
        ActivityController<NewDeuceswild3AppActivity> controller = Host.start();
        PurchasingService.paying = true;
        AmazonIapManager.getInstance().purchaseItem("chips_100", null, 9);
        assertEquals("{\"code\":3,\"msg\":\"invalid\"}", Host.awaitJs(9));
        assertEquals("Purchase verification failed.", ShadowToast.getTextOfLatestToast());

        // Code 3 left the receipt unfulfilled, so it returns on resume and is verified again. The
        // second body, code 2, fulfills it.
        assertEquals(1, receiptsOnResume(controller));
        assertEquals("{\"code\":2,\"msg\":\"already added\"}", Host.awaitJs(9));
        assertEquals(0, receiptsOnResume(controller));
        // The verification request carries the receipt id.
        assertTrue(requests.get(0).contains("receipt_id"));
    }

    @Test
    public void canceledReceiptIsNeitherVerifiedNorAnswered() throws Exception {
        List<String> requests = new ArrayList<>();
        server = Host.serve(requests, "{\"code\":0}".getBytes());
        System.setProperty("payment.server", Host.url(server));
        Host.start();
        // The receipt is built with canceled set to true.
        AmazonIapManager.getInstance().handleReceipt(new Receipt("r-1", ProductType.CONSUMABLE, true),
                new UserData("amzn1.account.x", "US"));
        // The pause gives any background verification time to reach the server before the test
        // checks that nothing arrived.
        Thread.sleep(200);
        Host.idle();
        assertTrue(requests.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JsBridge").isEmpty());
    }
}
