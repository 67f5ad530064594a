/*
 * Runs a Google Play in-app purchase from JS through server verification to consumption. onCreate
 * binds the billing service, and the connection callbacks set or clear billingService.
 * purchaseItem stores the callback id and payload, then launches the buy intent.
 * handleActivityResult passes the purchase data and signature to verifyAndConsume, which checks
 * them with the payment server on a worker thread. Failures before verification reach JS as code
 * 5; verification answers JS with the server's reply, or with code 1 when no reply came.
 */
package com.norlatra.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.norlatra.Constants;
import com.norlatra.NewDeuceswild3AppActivity;
import com.norlatra.tools.Functions;
import com.norlatra.tools.HttpTools;

import org.json.JSONObject;

/**
 * Connects Google Play in-app billing (version 3) to the game's JS layer. Purchases start from JS,
 * are verified by the payment server, consumed, and the result returns through the stored
 * callback id.
 */
public class GoogleIabManager {

    private static final String TAG = "GoogleIabManager";
    private static final int BILLING_API_VERSION = 3;
    private static final int PURCHASE_REQUEST_CODE = 10001;

    private NewDeuceswild3AppActivity context;
    private IInAppBillingService billingService;

    private int purchaseCallBack;
    private String payload = null;

    /**
     * billingService is null until the bind completes and again after a disconnect; purchaseItem
     * checks it before each purchase.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    /**
     * Returns null until createInstance has run.
     */
    public static GoogleIabManager getInstance() {
        return self;
    }

    private GoogleIabManager(NewDeuceswild3AppActivity tApp) {
        this.context = tApp;
    }

    /**
     * Each call replaces the shared instance, so getInstance returns the manager of the latest
     * activity.
     */
    public static GoogleIabManager createInstance(NewDeuceswild3AppActivity tApp) {
        self = new GoogleIabManager(tApp);
        return self;
    }

    public void onCreate(final NewDeuceswild3AppActivity gameActivity) {
        // Setting the package makes the bind action resolve only to the Play Store's billing
        // service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        gameActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void purchaseItem(final String pSKU, final String pPayload, int pCallBack) {
        // Only the latest callback id and payload are kept, as in AmazonIapManager.
        this.purchaseCallBack = pCallBack;
        this.payload = pPayload;

        try {
            // A purchase started before the bind completes fails at once with code 5; it does not
            // wait for the bind.
            if (billingService == null) {
                Log.e(TAG, "Google Play billing not supported!");
                purchaseFailed("Sorry, Google Play in-app billing not supported!");
                return;
            }
            // Asks for a buy intent for one inapp product at API version 3 and passes the payload
            // along.
            Bundle buyIntentBundle = billingService.getBuyIntent(BILLING_API_VERSION, context.getPackageName(), pSKU, "inapp", pPayload);
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // A nonzero RESPONSE_CODE or a missing BUY_INTENT both reach JS as code 5.
            if (buyIntentBundle.getInt("RESPONSE_CODE") != 0 || pendingIntent == null) {
                purchaseFailed("Sorry, purchase failed!");
                return;
            }
            // The screen's result returns to the activity under PURCHASE_REQUEST_CODE, the code
            // that handleActivityResult filters on.
            context.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (final Exception e) {
            e.printStackTrace();
            purchaseFailed("Sorry, purchase failed!");
        }
    }

    /**
     * Takes only the purchase screen's result; every other request code is left to its owner.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return;
        }
        // A canceled screen, a null intent, a nonzero response code or absent purchase data all
        // count as failure. A missing RESPONSE_CODE extra defaults to 0 and so passes.
        if (resultCode != Activity.RESULT_OK || data == null || data.getIntExtra("RESPONSE_CODE", 0) != 0
                || data.getStringExtra("INAPP_PURCHASE_DATA") == null) {
            purchaseFailed("Sorry, purchase failed!");
            return;
        }
        verifyAndConsume(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
    }

    private void verifyAndConsume(final String purchaseData, final String signature) {
        // The network call has to stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // JS receives code 1 if verification fails before the server answers.
                String result = "{\"code\":1}";
                try {
                    final JSONObject paramJson = new JSONObject();
                    paramJson.put("purchase_data", purchaseData);
                    paramJson.put("signature", signature);
                    paramJson.put("package_name", context.getPackageName());
                    paramJson.put("payload", payload);
                    Bundle params = new Bundle();
                    params.putString("data", paramJson.toString());

                    // The purchase goes as one JSON string in the data parameter, with a 10 second
                    // timeout. The server's reply replaces the code 1 default, so JS gets what the
                    // server said.
                    result = HttpTools.httpGet(Constants.getPaymentServer() + "/google_iab_verify", params, 10000);
                    Log.d(TAG, "result:" + result);

                    final JSONObject resultJson = new JSONObject(result);
                    // "already added" means the server credited this purchase earlier; it is
                    // consumed all the same so that it can be bought again.
                    if (resultJson.getInt("code") == 0 || "already added".equals(resultJson.optString("msg"))) {
                        // Consuming needs the purchaseToken from Play's purchase JSON, not from
                        // the server's reply.
                        String token = new JSONObject(purchaseData).getString("purchaseToken");
                        billingService.consumePurchase(BILLING_API_VERSION, context.getPackageName(), token);
                    } else {
                        Log.d(TAG, "Purchase verification failed!");
                        // The purchase is not consumed, but the server's reply still reaches JS
                        // through the finally block.
                        Functions.Toast(context, "Purchase verification failed.", Toast.LENGTH_LONG);
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Purchase verification failed! Exception occurs: " + ex.getMessage());
                    Functions.Toast(context, "Purchase verification failed.", Toast.LENGTH_LONG);
                } finally {
                    // Runs on success, rejection and exception alike, so each verification gives
                    // exactly one JS callback.
                    Functions.callJsCallback(context, purchaseCallBack, result);
                }
            }
        }).start();
    }

    /**
     * Shows the message to the user and reports code 5 to the latest stored callback id.
     */
    private void purchaseFailed(final String pMsg) {
        Functions.Toast(context, pMsg, Toast.LENGTH_LONG);
        Functions.callJsCallback(context, purchaseCallBack, "{\"code\":5}");
    }

    /**
     * Set only by createInstance.
     */
    private static GoogleIabManager self = null;
}
