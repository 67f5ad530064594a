/*
 * Static entry points for native work: billing, email, store rating, Facebook login, ads,
 * analytics, image saving and toasts. Every method uses the activity stored by setContext, so
 * setContext must run before any call; the activity's onCreate does this as its last step. Calls
 * that touch UI or SDK objects are wrapped in runOnUiThread and return at once, passing the
 * numeric callback id on where one is given. The availability checks, firebaseLog, saveToGallary
 * and toast run on the caller's thread.
 */
package com.norlatra;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.norlatra.iab.GoogleIabManager;
import com.norlatra.iap.AmazonIapManager;
import com.norlatra.tools.Functions;
import com.norlatra.utils.NewDeuceswild3AdMob;
import com.norlatra.utils.NewDeuceswild3AppInfo;
import com.norlatra.utils.NewDeuceswild3Facebook;
import com.norlatra.utils.NewDeuceswild3ImageSaver;

public class InvokeHelper {

    private static final String TAG = InvokeHelper.class.getName();
    /**
     * Static, and replaced on each setContext call, so a later activity overwrites an earlier one.
     */
    private static NewDeuceswild3AppActivity context;

    public static void setContext(NewDeuceswild3AppActivity ctx) {
        context = ctx;
    }

    public static String getRegisterInfo() {
        return NewDeuceswild3AppInfo.newDeuceswild3GetInstance().newDeuceswild3InitSysInfo();
    }

    public static void purchaseItem(final String productId, final String payload, final int callback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Going to purchaseItem: " + productId);

                String packageName = context.getPackageName();
                Log.d(TAG, "packageName " + packageName + "     " + packageName.contains("amazon"));

                // The store is chosen by package name: any name containing "amazon" uses Amazon
                // billing, and all others use Google billing.
                if (packageName.contains("amazon")) {
                    AmazonIapManager.getInstance().purchaseItem(productId, payload, callback);
                } else {
                    GoogleIabManager.getInstance().purchaseItem(productId, payload, callback);
                }
            }
        });
    }

    public static void sendEmail(final String address, final String subject, final String body) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuilder uriString = new StringBuilder();
                uriString.append("mailto:" + Uri.encode(address));
                // The body is appended only after a subject, because it needs the "&" separator,
                // so a body with a null subject is dropped. Example: subject "Hi there" with a
                // null body gives "mailto:" plus the encoded address, then "?subject=Hi%20there".
                if (subject != null) {
                    uriString.append("?subject=" + Uri.encode(subject));
                    if (body != null) {
                        uriString.append("&body=" + Uri.encode(body));
                    }
                }
                String emailURI = uriString.toString();
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(emailURI));
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Sorry, no email app found!", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry, unkonwn exception occurs!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    public static void rateThisApp() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_DOCUMENT is used from Lollipop on, and older versions get
                // CLEAR_WHEN_TASK_RESET instead. Both sets include NO_HISTORY, so the store page
                // is not kept in the history stack once the user leaves it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)  {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                } else {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
                try {
                    context.startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    // With no handler for the market scheme, the web store page for the same
                    // package id is opened instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
    }

    public static void bindFacebook(final int callback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the login call are printed and swallowed, so they never
                    // reach the caller.
                    NewDeuceswild3Facebook.newDeuceswild3Login(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isIncentivizedAdAvailable() {
        // Queried directly on the calling thread, unlike the show methods.
        return NewDeuceswild3AdMob.getInstance().isRewardedVideoAdAvailable();
    }

    public static void showIncentivizedAd(final int callback) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NewDeuceswild3AdMob.getInstance().showRewardedVideoAd(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static boolean isInterstitialAdAvailable() {
        return NewDeuceswild3AdMob.getInstance().isInterstitialAdsAvailable();
    }

    public static void showInterstitialAd() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    NewDeuceswild3AdMob.getInstance().showInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void firebaseLog(String eventName, String paramsJson) {
        // Runs on the caller's thread; the activity parses the JSON and logs nothing if parsing
        // fails.
        context.firebaseLog(eventName, paramsJson);
    }

    public static void saveToGallary(String url, int callbackId) {
        // The saver's boolean result is sent to the callback id as the string "true" or "false",
        // on the caller's thread.
        if (NewDeuceswild3ImageSaver.newDeuceswild3DownLoadAndSaveImage(context, url)) {
            Functions.callJsCallback(context, callbackId, "true");
        } else {
            Functions.callJsCallback(context, callbackId, "false");
        }
    }

    public static void toast(String msg, int duration){
        // The duration is passed to Functions.Toast unchanged.
        Functions.Toast(context, msg, duration);
    }
}
