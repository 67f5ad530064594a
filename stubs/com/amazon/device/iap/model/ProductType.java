// Stand-in for Amazon IAP (a billing service, not served).
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
