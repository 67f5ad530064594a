/*
 * Drives Amazon consumable purchases for the game activity and reports each outcome to a
 * JavaScript callback. createInstance makes the single instance that getInstance returns; onCreate
 * registers an AmazonIapListener, and onResume asks for the user id and any pending receipts.
 * purchaseItem stores the callback id and payload, and it starts a purchase only once a non-empty
 * user id has arrived. Receipts come back through the listener to handleReceipt, which verifies
 * each consumable on the payment server in a background thread and then notifies Amazon of the
 * fulfillment result. Failure paths send {"code":5} to the callback.
 */
package com.norlatra.iap;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.norlatra.Constants;
import com.norlatra.InvokeHelper;
import com.norlatra.NewDeuceswild3AppActivity;
import com.norlatra.tools.Functions;
import com.norlatra.tools.HttpTools;

import org.json.JSONObject;

public class AmazonIapManager {

    private static final String TAG = "AmazonIapManager";

    private NewDeuceswild3AppActivity context;
    
    /**
     * JS callback id of the latest purchaseItem call; only one is held, so verification results
     * and failures go to whichever id is current when they finish.
     */
    private int purchaseCallBack;
    /**
     * Null until a user-data response succeeds, and set back to null when one fails; purchaseItem
     * refuses to buy while it is null.
     */
    private String amazonUserId = null;
    /**
     * Set by purchaseItem; if it is null when verification runs, it is replaced by a JSON object
     * holding the device id and then reused.
     */
    private String payload = null;
    /**
     * True while a verification thread runs; it is set on the calling thread and cleared by the
     * worker in its finally block.
     */
    private Boolean isVerifyWithHttp = false;
    final Handler handler = new Handler();

    public void showToast(final String text, final int length) {
        Functions.Toast(context, text, length);
    }


    /**
     * Returns null until createInstance has run.
     */
    public static AmazonIapManager getInstance() {
        return self;
    }

    private AmazonIapManager(NewDeuceswild3AppActivity tApp) {
        super();

        this.context = tApp;
    }

    /**
     * Each call replaces the instance that getInstance returns.
     */
    public static AmazonIapManager createInstance(NewDeuceswild3AppActivity tApp) {
        self = new AmazonIapManager(tApp);
        return self;
    }

    public void onStart() {
    }

    public void onCreate(final NewDeuceswild3AppActivity gameActivity) {
        // The listener keeps this manager and calls back into it for every Amazon response.
        final PurchasingListener purchasingListener = new AmazonIapListener(this);
        Log.d(TAG, "onCreate: registering PurchasingListener" + purchasingListener);
        // The listener is registered against the activity passed to createInstance, and this must
        // happen before the store calls in onResume and purchaseItem.
        PurchasingService.registerListener(context, purchasingListener);
        
        Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);

    }
    
    public void onResume() {
        

        Log.d(TAG, "newDeuceswild3OnResume: call getUserData");
        // Both requests are asynchronous; their results arrive in onUserDataResponse and
        // onPurchaseUpdatesResponse.
        PurchasingService.getUserData();
        
        // Restore purchases if not check before
        Log.d(TAG, "newDeuceswild3OnResume: getPurchaseUpdates");
        // false continues from the last position instead of asking for the full purchase history
        // again.
        PurchasingService.getPurchaseUpdates(false);
        
    }

    public void purchaseItem(final String pSKU, final String pPayload, int pCallBack) {
    	this.purchaseCallBack = pCallBack;
    	this.payload = pPayload;
    	
    	try {
    		
    		// Null means no successful user-data response, and the code treats an empty id as not
    		// signed in; both cases report {"code":5} to JS without contacting the store.
    		if (amazonUserId == null) {
    			Log.e(TAG, "Amazon In-app Purchasing not supported!");
    			this.showToast("Sorry, Amazon in-app Purchasing not supported!", Toast.LENGTH_LONG);
    			Functions.callJsCallback(context, purchaseCallBack, "{\"code\":5}");
    		} else if (amazonUserId.length() == 0) {
    			Log.e(TAG, "Amazon user maybe not sign in");
    			this.showToast("Sorry, please sign in and retry purchase!", Toast.LENGTH_LONG);
    			Functions.callJsCallback(context, purchaseCallBack, "{\"code\":5}");
    		} else { 
    			// The result arrives later in onPurchaseResponse.
    			PurchasingService.purchase(pSKU);
    		}
    		
    	} catch (final Exception e) {
    		e.printStackTrace();
    		this.purchaseFailed("Sorry,purchase failed!");
    	}
    }


    public void handleReceipt(final Receipt receipt, final UserData userData) {
        // Only consumables are verified; entitlement and subscription receipts fall to the default
        // case and are ignored.
        switch (receipt.getProductType()) {
        case CONSUMABLE:
            handleConsumablePurchase(receipt, userData);
            break;
        default:
            break;
        }
    }


    /**
     * Verifies and fulfills a consumable receipt unless it has been canceled.
     *
     * @param receipt  {@link Receipt}.
     * @param userData the user data
     */
    public void handleConsumablePurchase(final Receipt receipt,
                                         final UserData userData) {

        try {
            // Canceled receipts are skipped with no fulfillment call and no JS callback.
            final boolean isValidPurchase = !receipt.isCanceled();
            
            if (isValidPurchase) {
            	verifyAndConsume(receipt, userData);
            }
        } catch (final Throwable exception) {
        	// No JS callback is sent on this path.
        	this.showToast("Purchase cannot be completed, please retry", Toast.LENGTH_LONG);
        }

    }
    
    private void verifyAndConsume(final Receipt receipt, final UserData userData) {

    	// One verification runs at a time: a receipt that arrives while the flag is set returns
    	// here, unverified and without a callback.
    	if (isVerifyWithHttp) {
    		return;
    	}
    	
    	isVerifyWithHttp = true;
    	
    	final Thread t = new Thread (new Runnable () {
    		
			@Override
			public void run() {
				// This is what JS receives if the request throws before the server answers;
				// otherwise the server's text replaces it.
				String result = "{\"code\":1}";
				
				try {
					Bundle params = new Bundle();
					try {
						final JSONObject paramJson = new JSONObject();
						paramJson.put("amazon_user_id", amazonUserId);
						paramJson.put("receipt_id", receipt.getReceiptId());
						paramJson.put("package_name", context.getPackageName());
						if(payload == null) {
							final String registerInfo = InvokeHelper.getRegisterInfo();
							final JSONObject registerJson = new JSONObject(registerInfo);
							
							final JSONObject payloadJSON = new JSONObject();
							payloadJSON.put("device_id", registerJson.getString("device_id"));
							payload = payloadJSON.toString();
						}
						paramJson.put("payload", payload);
						params.putString("data", paramJson.toString());
						
						Log.d(TAG, "params:" + params);
						
						// The whole JSON goes as one query parameter named data; 10000 is the
						// connect timeout in milliseconds.
						result = HttpTools.httpGet(Constants.getPaymentServer() + "/amazon_iap_verify", params, 10000);
						Log.d(TAG, "result:" + result);
						
						final JSONObject resultJson = new JSONObject(result);
						// Code 0 means the server accepted the receipt. A non-zero code whose msg
						// is "already added" is also fulfilled, without a toast, and anything else
						// marks the receipt UNAVAILABLE.
						if(resultJson.getInt("code") == 0) {
							
							PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
							showToast("Purchase complete. The chips will be added to your account shortly.", Toast.LENGTH_LONG);
						
						} else if("already added".equals(resultJson.getString("msg"))) {
							PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
						} else {
							Log.d(TAG, "Purchase verification failed!");
							PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
							showToast("Purchase verification failed.", Toast.LENGTH_LONG);
						}
						
						
					} catch(Exception ex) {
						// No fulfillment is sent from here, so Amazon still holds the receipt as
						// unfulfilled.
						Log.d(TAG, "Purchase verification failed! Exception occurs: " + ex.getMessage());
				    	showToast("Purchase verification failed. It will redo in your next game start.", Toast.LENGTH_LONG);
				    }
				} finally {
					// This runs on every path, so each verification thread sends exactly one
					// callback, carrying either the server text or {"code":1}. Clearing the flag
					// afterwards lets the next receipt through.
					Functions.callJsCallback(context, purchaseCallBack, result);
			    	isVerifyWithHttp = false;
				}
			}
    	});
    	t.start();
    }
    
    
    
    public void purchaseFailed(final String pMsg) {
    	this.showToast(pMsg, Toast.LENGTH_LONG);
    	// The callback id is the one stored by the latest purchaseItem call.
    	Functions.callJsCallback(context, purchaseCallBack, "{\"code\":5}");
    }

    public void setAmazonUserId(final String amazonUserId, final String marketPlace) {
        this.amazonUserId = amazonUserId;
        
        Log.d(TAG, "setAmazonUserId: " + this.amazonUserId);
    }

    private static AmazonIapManager self = null;
}
