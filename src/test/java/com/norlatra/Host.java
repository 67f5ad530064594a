package com.norlatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.android.vending.billing.PlayStoreBilling;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/** The host's part, as Android does it: the device, the bound Play Store, the screens' answers. */
public class Host {

    public static ActivityController<NewDeuceswild3AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent bind = new Intent(PlayStoreBilling.BIND_ACTION).setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBilling(app));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // The MediaStore of a device the app targets (legacy storage) takes rows with a file path;
        // with no provider, Robolectric keeps the rows as they are inserted.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        ActivityController<NewDeuceswild3AppActivity> controller = Robolectric.buildActivity(NewDeuceswild3AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Play Store's purchase screen answers: paid when its RESPONSE_CODE is 0. */
    public static void answerPurchaseScreen(Activity activity) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        request.send();
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        boolean paid = screen.getIntExtra("RESPONSE_CODE", 1) == 0;
        shadowOf(activity).callOnActivityResult(request.requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, screen);
    }

    /** The Facebook login screen answers for the user (null: canceled), granting what was asked. */
    public static void answerLogin(Activity activity, String userJson) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent().putExtra("user", userJson)
                .putStringArrayListExtra("permissions", screen.getStringArrayListExtra("permissions"));
        shadowOf(activity).receiveResult(screen, userJson == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        idle();
    }

    /** A server of the test's own: it answers each request with the next reply (the last one repeats)
     * and keeps each request as "METHOD query" and its body. */
    public static HttpServer serve(final List<String> requests, final byte[]... replies) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = exchange.getRequestBody().readAllBytes();
                byte[] reply;
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
                    requests.add(new String(body, StandardCharsets.ISO_8859_1));
                    reply = replies[Math.min(requests.size() / 2 - 1, replies.length - 1)];
                }
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to ten seconds for the string JS gets for a callback id; null when nothing came. */
    public static String awaitJs(int callbackId) throws InterruptedException {
        String call = "cc.NativeCallbackHandler.call(" + callbackId + ",'";
        for (int i = 0; i < 500; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JsBridge")) {
                if (item.msg.startsWith(call)) {
                    // As JS reads the string literal: each escaped character stands for itself.
                    return item.msg.substring(call.length(), item.msg.length() - 2).replaceAll("\\\\(.)", "$1");
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
