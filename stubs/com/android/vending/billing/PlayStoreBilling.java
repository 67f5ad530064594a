// Stand-in for the Play Store's side of in-app billing (billing, not served). Its purchase screen
// answers unpaid (canceled) unless a test sets paying; then the screen's answer carries the
// purchase data and its signature, and the purchase stays owned until it is consumed. The host
// delivers the screen's answer: RESULT_OK with the screen's intent when its RESPONSE_CODE is 0.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static boolean paying = false;
    /** Owned purchases, by purchase token. */
    public static final Map<String, String> owned = new HashMap<>();
    private final Context context;

    public PlayStoreBilling(Context context) {
        this.context = context;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
        if (paying) {
            try {
                String token = UUID.randomUUID().toString();
                String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
                synchronized (owned) {
                    owned.put(token, data);
                }
                screen.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                        .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (owned) {
            // 8: the item is not owned.
            return owned.remove(purchaseToken) == null ? 8 : 0;
        }
    }
}
