// Stand-in for AdMob (an ad service, not served).
package com.google.android.gms.ads.reward;

public interface RewardItem {}
