// Stand-in for Amazon IAP (a billing service, not served). It answers on the main looper, as the
// SDK does. The user is the device's; a purchase fails (unpaid) unless a test sets paying, and
// then gives a new consumable receipt, kept until it is fulfilled.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class PurchasingService {
    /**
     * This is always true here. In the SDK its value depends on whether purchases run in sandbox
     * mode.
     */
    public static final boolean IS_SANDBOX_MODE = true;
    public static boolean paying = false;
    private static final Map<String, Receipt> unfulfilled = new LinkedHashMap<>();
    private static PurchasingListener listener;
    private static UserData user;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        user = new UserData("amzn1.account." + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID), "US");
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, user));
            }
        });
        return id;
    }

    /**
     * sku is ignored here, unlike the SDK, so a paid purchase gives a consumable receipt for any
     * product asked for.
     */
    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        Receipt receipt = null;
        if (paying) {
            receipt = new Receipt(UUID.randomUUID().toString(), ProductType.CONSUMABLE, false);
            synchronized (unfulfilled) {
                unfulfilled.put(receipt.getReceiptId(), receipt);
            }
        }
        final Receipt bought = receipt;
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(id, user, bought,
                        bought == null ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.SUCCESSFUL));
            }
        });
        return id;
    }

    /**
     * reset is ignored here: every call returns all unfulfilled receipts with hasMore set to
     * false. In the SDK, reset false returns only the updates since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final ArrayList<Receipt> receipts;
        synchronized (unfulfilled) {
            receipts = new ArrayList<>(unfulfilled.values());
        }
        answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, receipts, false));
            }
        });
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            synchronized (unfulfilled) {
                unfulfilled.remove(receiptId);
            }
        }
    }
}
