// Stand-in for Amazon IAP (a billing service, not served); product data is never asked for here.
package com.amazon.device.iap.model;

public class ProductDataResponse {}
