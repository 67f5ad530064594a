/*
 * Receives the asynchronous results of Amazon in-app purchasing calls and forwards them to the
 * AmazonIapManager it was built with. A user-data result sets or clears the stored Amazon user id
 * that purchaseItem checks before buying. A purchase result either passes its receipt to
 * handleReceipt or reports a failure to the game. A purchase-updates result passes every receipt
 * on the page to handleReceipt and asks for the next page while more remain, and product data
 * results are ignored.
 */
package com.norlatra.iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

public class AmazonIapListener implements PurchasingListener {

	private static final String TAG = "AmazonIapListener";
    private final AmazonIapManager iapManager;

    public AmazonIapListener(AmazonIapManager iapManager) {
    	Log.d(TAG, "AmazonIapListener: requestId (");
    	
        this.iapManager = iapManager;
    }
    
    /**
     * Product details are ignored here; nothing is stored or forwarded.
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
    }

  
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onGetUserDataResponse: requestId (" + 
        		response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");
        
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch(status) {
        case SUCCESSFUL:
        	Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
        	// The manager keeps only the user id; the marketplace is passed along but not stored.
        	iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
            break;		
        case FAILED:
        case NOT_SUPPORTED:
        	Log.d(TAG, "onUserDataResponse failed, status code is " + status);
        	// Storing null makes purchaseItem refuse every purchase with code 5 until a later
        	// successful response stores an id.
        	iapManager.setAmazonUserId(null, null);
            break;
        // Any other status leaves the stored id unchanged.
        default:
            break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {

    
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");
        
        switch(status) {
        case SUCCESSFUL:
        	final Receipt receipt = purchaseResponse.getReceipt();
        	// A fresh purchase takes the same path as restored receipts: handleReceipt verifies it
        	// on the payment server and then notifies fulfillment.
        	iapManager.handleReceipt(receipt, purchaseResponse.getUserData());
        	break;
        case INVALID_SKU:
        	// purchaseFailed shows the message as a toast and sends {"code":5} to the JS callback
        	// saved by the latest purchaseItem call.
        	iapManager.purchaseFailed("Sorry, purchase failed, sku is invalid!");
            break;
        case FAILED:
        	iapManager.purchaseFailed("Sorry, purchase failed!");
            break;
        case NOT_SUPPORTED:
        	iapManager.purchaseFailed("Sorry, purchase failed!");
            break;
        // Any other status shows nothing and sends no JS callback.
        default:
            break;
        }
        
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
    	Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
                + ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");
    	
    	PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
    	switch(status) {
    	case SUCCESSFUL:
            // Receipts are handed over one after another, but verifyAndConsume returns at once
            // while a verification thread is running, so later receipts of this page are not
            // verified in this pass.
            for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
            	Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + receipt.getReceiptId() + ")");
            	iapManager.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());   
            }
            
            // Fetch the next page of updates
            if(purchaseUpdatesResponse.hasMore()){
            	// false continues from the position of the previous call rather than starting
            	// over, so each page is fetched once; its response comes back into this method.
            	PurchasingService.getPurchaseUpdates(false);
            }
            break;
        // A failed or unsupported updates request is only logged above.
        default:
            break;
    	}
    	    
    }

}
