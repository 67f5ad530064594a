// Stand-in for the AppLovin SDK (an ad service, not served): initializeSdk only logs.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private final Context context;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk(context);
    }

    public void initializeSdk() {
        Log.i("AppLovinSdk", "initializeSdk for " + context.getPackageName());
    }
}
