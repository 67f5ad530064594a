// Stand-in for AdMob (an ad service, not served): a blank video loads on the main looper; show
// runs opened, started, completed, rewarded and closed. A test that sets watchToEnd to false
// plays a user who closes the video before its reward.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static boolean watchToEnd = true;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener adListener) {
        listener = adListener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        if (watchToEnd) {
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {});
        }
        listener.onRewardedVideoAdClosed();
    }
}
