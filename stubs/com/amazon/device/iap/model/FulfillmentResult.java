// Stand-in for Amazon IAP (a billing service, not served).
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
