/*
 * Holds build-wide values: the logging tag, build type and number, ad unit identifiers, and the
 * payment server address.
 */
package com.norlatra;

public class Constants {
    public static final String TAG = "Deuces Wild";

    public static final String VERSION_TYPE = "production";
    public static final String BUILD = "1.0.0";

    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_INTERSTITIAL_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static final String ADMOB_REWARDED_UNIT_ID = "YOUR_ADMOB_REWARDED_UNIT_ID";



    public static boolean isProduction() {
        // True only while VERSION_TYPE is exactly "production".
        return "production".equals(VERSION_TYPE);
    }

    public static String getPaymentServer() {
        // The "payment.server" system property points runs and tests at another server.
        String server = System.getProperty("payment.server");
        // The property is read on every call, so setting it later takes effect on the next call.
        if (server != null)
            return server;

        if (Constants.isProduction())
            return "https://payment-server.example:17102/slots";
        else
            return "https://payment-server.example:17102/slots";

    }



}
