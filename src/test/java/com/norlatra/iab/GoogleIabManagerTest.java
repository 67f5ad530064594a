/*
 * Runs Google Play purchases end to end under Robolectric, with PlayStoreBilling acting as the
 * store and a local HTTP server acting as the payment server. Each test starts a server, starts
 * the activity, and optionally sets PlayStoreBilling.paying so that the purchase screen carries
 * purchase data. It then calls purchaseItem, has Host deliver the purchase screen's answer, and
 * compares the JSON that Host.awaitJs returns for that callback id. Whether the purchase was
 * consumed is read from PlayStoreBilling.owned.
 */
package com.norlatra.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;
import com.norlatra.Host;
import com.norlatra.InvokeHelper;
import com.norlatra.NewDeuceswild3AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class GoogleIabManagerTest {

    private HttpServer server;

    /**
     * paying is static and outlives the test, so it is reset here. Otherwise a paid store would
     * carry into the next test, which expects an unpaid one.
     */
    @After
    public void tearDown() {
        PlayStoreBilling.paying = false;
        server.stop(0);
    }

    @Test
    public void paidPurchaseIsVerifiedConsumedAndAnswered() throws Exception {
        server = StandInServers.start();
        NewDeuceswild3AppActivity activity = Host.start().get();
        PlayStoreBilling.paying = true;
        InvokeHelper.purchaseItem("chips_100", "{\"device_id\":\"d\"}", 3);
        Host.answerPurchaseScreen(activity);
        assertEquals("{\"code\":0}", Host.awaitJs(3));
        // The purchase was consumed after code 0, so the store no longer owns it.
        assertTrue(PlayStoreBilling.owned.isEmpty());
    }

    @Test
    public void unpaidOrNoBillingServiceAnswersCode5() throws Exception {
        server = StandInServers.start();
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.purchaseItem("chips_100", null, 4);
        Host.answerPurchaseScreen(activity);
        assertEquals("{\"code\":5}", Host.awaitJs(4));

        // A second manager made with createInstance for the same activity gives the same code 5
        // answer to a new callback id.
        GoogleIabManager.createInstance(activity).purchaseItem("chips_100", null, 5);
        assertEquals("{\"code\":5}", Host.awaitJs(5));
    }

    @Test
    public void resultsOfOtherRequestCodesAreLeftAlone() throws Exception {
        server = StandInServers.start();
        NewDeuceswild3AppActivity activity = Host.start().get();
        // This is a result for a request code other than the purchase's. No JsBridge log line
        // afterwards means no answer went to JavaScript.
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        Host.idle();
        assertTrue(ShadowLog.getLogsForTag("JsBridge").isEmpty());
    }

    @Test
    public void failedVerificationKeepsThePurchaseAndAlreadyAddedConsumesIt() throws Exception {
        List<String> requests = new ArrayList<>();
        // The two bodies answer the first and the second verification in turn: code 3 and then
        // code 2, as the asserts below expect.
        server = Host.serve(requests, "{\"code\":3,\"msg\":\"invalid\"}".getBytes(), "{\"code\":2,\"msg\":\"already added\"}".getBytes());
        System.setProperty("payment.server", Host.url(server));
        NewDeuceswild3AppActivity activity = Host.start().get();
        PlayStoreBilling.paying = true;
        InvokeHelper.purchaseItem("chips_100", null, 6);
        Host.answerPurchaseScreen(activity);
        assertEquals("{\"code\":3,\"msg\":\"invalid\"}", Host.awaitJs(6));
        // A failed verification does not consume the purchase, so it stays owned.
        assertFalse(PlayStoreBilling.owned.isEmpty());

        ShadowLog.clear();
        // The same purchase screen is answered a second time. Because the server now replies code
        // 2, the app consumes the purchase and answers the same callback 6.
        Host.answerPurchaseScreen(activity);
        assertEquals("{\"code\":2,\"msg\":\"already added\"}", Host.awaitJs(6));
        assertTrue(PlayStoreBilling.owned.isEmpty());
        // Verification is sent as a GET whose first parameter is data.
        assertTrue(requests.get(0).startsWith("GET data="));
    }
}
