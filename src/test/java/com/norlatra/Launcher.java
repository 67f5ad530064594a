package com.norlatra;

import com.norlatra.iap.AmazonIapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/**
 * Starts the app under Robolectric as the host: the activity through create, start and resume,
 * then a Google Play and an Amazon purchase, unpaid; prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandInServers.start();
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.purchaseItem("chips_100", null, 1);
        Host.answerPurchaseScreen(activity);
        Host.awaitJs(1);
        AmazonIapManager.getInstance().purchaseItem("chips_100", null, 2);
        Host.awaitJs(2);
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }
}
