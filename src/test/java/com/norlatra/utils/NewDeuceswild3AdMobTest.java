/*
 * Checks the rewarded and interstitial ads through InvokeHelper: whether each is available, what a
 * rewarded ad answers to its callback, and that each ad loads again after it is shown.
 * RewardedVideoAd.watchToEnd is a static switch that decides whether the rewarded ad is watched to
 * the end.
 */
package com.norlatra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.norlatra.Host;
import com.norlatra.InvokeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewDeuceswild3AdMobTest {

    @Test
    public void rewardedAdRewardsThenLoadsAgain() throws Exception {
        Host.start();
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());
        InvokeHelper.showIncentivizedAd(12);
        // A rewarded ad watched to the end answers "true".
        assertEquals("true", Host.awaitJs(12));
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());
    }

    @Test
    public void interstitialShowsThenLoadsAgainAfterClose() {
        Host.start();
        assertTrue(InvokeHelper.isInterstitialAdAvailable());
        InvokeHelper.showInterstitialAd();
        // An interstitial is not available from the moment it is shown until it closes.
        assertFalse(InvokeHelper.isInterstitialAdAvailable());
        // Idling runs the close, which loads the interstitial again.
        Host.idle();
        assertTrue(InvokeHelper.isInterstitialAdAvailable());
    }

    @Test
    public void rewardedAdAnswersFalseWhenNothingIsLoadedOrItClosesEarly() throws Exception {
        Host.start();
        InvokeHelper.showIncentivizedAd(1);
        // The ad was shown for callback 1 and not yet reloaded, so showing again for callback 2
        // answers "false".
        InvokeHelper.showIncentivizedAd(2);
        assertEquals("false", Host.awaitJs(2));
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());

        // With the ad closed before the end, the answer is "false". The finally block restores the
        // static flag for later tests.
        RewardedVideoAd.watchToEnd = false;
        try {
            InvokeHelper.showIncentivizedAd(3);
            assertEquals("false", Host.awaitJs(3));
        } finally {
            RewardedVideoAd.watchToEnd = true;
        }
    }
}
