/*
 * Manages Google Mobile Ads for one activity, with one rewarded video ad and one interstitial ad.
 * createInstance stores a singleton, replacing any earlier one, and Init starts the SDK. Only once
 * SDK initialization completes are the two ad objects created, given listeners and sent their
 * first load, so the show methods must not run before that. The listeners set the availability
 * flags when a load finishes and start a new load after each close. A rewarded result goes back to
 * JavaScript through Functions.callJsCallback with the callback id saved when the show was
 * requested.
 */
package com.norlatra.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.norlatra.NewDeuceswild3AppActivity;
import com.norlatra.tools.Functions;

public class NewDeuceswild3AdMob {

    private static final String TAG = NewDeuceswild3AdMob.class.getName();
    /**
     * Each createInstance call overwrites this, and getInstance returns null until the first call.
     */
    private static NewDeuceswild3AdMob instance = null;
    /**
     * Both ad objects are static and stay null until the initialization callback in Init assigns
     * them.
     */
    private static RewardedVideoAd mRewardedVideoAd;
    private static InterstitialAd mInterstitialAd;
    private boolean isRewardedAdLoaded = false;
    private boolean needReward = false;
    private boolean isInterstitialAdLoaded = false;
    /**
     * Static and overwritten on every show request, so if a second show starts before the first ad
     * closes, the close result goes to the later id.
     */
    private static int rewardedAdFinalCallback;
    private NewDeuceswild3AppActivity mainActivity;

    private NewDeuceswild3AdMob(NewDeuceswild3AppActivity activity) {
        Log.d(TAG, "create");
        this.mainActivity = activity;
    }

    /**
     * A new object is built on every call; the earlier instance and its activity are not reused.
     */
    public static NewDeuceswild3AdMob createInstance(NewDeuceswild3AppActivity activity) {
        Log.d(TAG, "createInstance   : " + instance);
        instance = new NewDeuceswild3AdMob(activity);
        return instance;
    }

    public static NewDeuceswild3AdMob getInstance() {
        return instance;
    }

    /**
     * Exceptions thrown straight from MobileAds.initialize are logged and swallowed, and the ad
     * objects exist only after the completion callback runs.
     */
    public void Init() {
        try {
            Log.d(TAG, "admobInit");

            MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mainActivity);
                    // The listener is attached before the first load so that load success and
                    // failure events reach the availability flag.
                    setRewardedAdListener();
                    loadRewardedVideoAd();

                    mInterstitialAd = new InterstitialAd(mainActivity);
                    mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    setInterstitialAdListener();
                    loadInterstitialAd();

                }
            });


        } catch (Exception e) {
            Log.d(TAG, "catch", e);
        }
    }

    public void showRewardedVideoAd(int callbackid) {
        Log.d(TAG, "admobShowRewardedAd   :");
        // Clearing the flags means availability reads false from the moment a show is requested
        // until the next load completes. needReward starts false, so a closed ad without
        // onRewarded reports "false".
        isRewardedAdLoaded = false;
        needReward = false;
        rewardedAdFinalCallback = callbackid;

        // When no ad is ready, the caller gets "false" at once and a new load starts. On the show
        // path the callback comes later, from onRewardedVideoAdClosed.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            showToast("LoadedFaild");
            Functions.callJsCallback(mainActivity, rewardedAdFinalCallback, "false");
            loadRewardedVideoAd();
        }
    }


    /**
     * The value comes only from the listener, so it is false before Init completes, after a load
     * failure and from a show request until the next load succeeds.
     */
    public boolean isRewardedVideoAdAvailable() {
        Log.d(TAG, "admobIsAdsAvailable   " + isRewardedAdLoaded);
        return isRewardedAdLoaded;
    }

    private void loadRewardedVideoAd() {
        // Cleared before the request so availability reads false while the load is still in
        // flight.
        isRewardedAdLoaded = false;
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/1111111111",
                new AdRequest.Builder().build());
    }

    public void showInterstitialAd() {
        Log.d(TAG, "admobShowInterstitialAd   :");
        // Like the rewarded flag, this reads false from the show request until the reload
        // triggered by the close finishes. Interstitials send no JavaScript callback.
        isInterstitialAdLoaded = false;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            showToast("LoadedFaild");
            loadInterstitialAd();
        }
    }

    private void loadInterstitialAd() {
        isInterstitialAdLoaded = false;
        mInterstitialAd.loadAd(
                new AdRequest.Builder().build());
    }

    public boolean isInterstitialAdsAvailable() {
        Log.d(TAG, "admobIsInterstitialAdsAvailable   " + isInterstitialAdLoaded);
        return isInterstitialAdLoaded;
    }


    /**
     * This uses mRewardedVideoAd, so it is only valid after Init's completion callback has created
     * it.
     */
    public void setRewardedAdListener() {
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "Loaded");
                showToast("onRewardedVideoAdLoaded");
                isRewardedAdLoaded = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "Closed");
                // needReward was reset by the show request, so this sends "true" only if
                // onRewarded fired during this showing and "false" otherwise.
                Functions.callJsCallback(mainActivity, rewardedAdFinalCallback, "" + needReward);

                // Reloads right away so that a later show request finds an ad ready.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d(TAG, "onRewarded");
                showToast("onRewarded");
                needReward = true;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d(TAG, "FailedToLoad" + i);
                // No retry is scheduled here; the next load starts only from a failed show request
                // or a close.
                isRewardedAdLoaded = false;
                showToast("onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
    }

    public void setInterstitialAdListener() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // The next interstitial is requested as soon as this one closes.
                loadInterstitialAd();
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failure is only logged. The availability flag stays false from
                // loadInterstitialAd, and a new load waits for a show request.
                Log.d(TAG, "admobInterstitialAdsFaildToLoad   :" + i);
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Log.d(TAG, "interstitialAdLoaded");
                showToast("interstitialAdLoaded");
                super.onAdLoaded();
                isInterstitialAdLoaded = true;
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }

    public void showToast(String msg) {
        // The debug toasts appear only in debuggable builds; release builds show nothing.
        if (isApkInDebug()) Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG).show();
    }

    public boolean isApkInDebug() {
        boolean result = false;
        try {
            // The FLAG_DEBUGGABLE bit in the application flags decides this, and any exception
            // counts as not debuggable.
            result = (mainActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception exception) {
            result = false;
        }
        return result;
    }

}
