// Stand-in for Amazon IAP (a billing service, not served).
package com.amazon.device.iap.model;

/**
 * Unlike the SDK's Receipt, this one has no SKU and no purchase or cancel dates.
 */
public class Receipt {
    private final String receiptId;
    private final ProductType productType;
    private final boolean canceled;

    public Receipt(String receiptId, ProductType productType, boolean canceled) {
        this.receiptId = receiptId;
        this.productType = productType;
        this.canceled = canceled;
    }

    public String getReceiptId() { return receiptId; }
    public ProductType getProductType() { return productType; }
    public boolean isCanceled() { return canceled; }
}
