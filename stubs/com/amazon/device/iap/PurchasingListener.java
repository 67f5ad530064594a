// Stand-in for Amazon IAP (a billing service, not served).
package com.amazon.device.iap;

import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

public interface PurchasingListener {
    void onProductDataResponse(ProductDataResponse productDataResponse);
    void onUserDataResponse(UserDataResponse userDataResponse);
    void onPurchaseResponse(PurchaseResponse purchaseResponse);
    void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
