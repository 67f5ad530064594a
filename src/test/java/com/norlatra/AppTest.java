package com.norlatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;

import com.norlatra.iab.GoogleIabManager;
import com.norlatra.iap.AmazonIapManager;
import com.norlatra.utils.NewDeuceswild3AdMob;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static Set<String> logs(String tag) {
        Set<String> messages = new HashSet<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startSetsUpEveryPartAndPassesTheLifecycleToSdkWrapper() throws Exception {
        ActivityController<NewDeuceswild3AppActivity> controller = Host.start();
        NewDeuceswild3AppActivity activity = controller.get();
        GLSurfaceView view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
        chooserField.setAccessible(true);
        Object chooser = chooserField.get(view);
        int[] sizes = new int[6];
        String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
        for (int i = 0; i < 6; i++) {
            Field size = chooser.getClass().getDeclaredField(names[i]);
            size.setAccessible(true);
            sizes[i] = size.getInt(chooser);
        }
        assertEquals("[5, 6, 5, 0, 16, 8]", java.util.Arrays.toString(sizes));
        assertNotNull(GoogleIabManager.getInstance());
        assertNotNull(AmazonIapManager.getInstance());
        assertNotNull(NewDeuceswild3AdMob.getInstance());
        assertNotNull(activity.getSharedPreferences("openudid_prefs", 0).getString("openudid", null));
        assertTrue(logs("AppLovinSdk").contains("initializeSdk for com.norlatra"));
        assertTrue(logs("AmazonIapManager").contains("newDeuceswild3OnResume: getPurchaseUpdates"));
        InvokeHelper.toast("held", 0);
        assertEquals("held", ShadowToast.getTextOfLatestToast());

        Bundle state = new Bundle();
        controller.newIntent(new Intent()).configurationChange(new Configuration()).pause().saveInstanceState(state)
                .stop().restart().start().restoreInstanceState(state).resume();
        shadowOf(activity).callOnActivityResult(1, 0, null);
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(new HashSet<>(java.util.Arrays.asList("init", "setGLSurfaceView", "onStart", "onResume", "onNewIntent",
                "onConfigurationChanged", "onPause", "onSaveInstanceState", "onStop", "onRestart", "onRestoreInstanceState",
                "onActivityResult", "onBackPressed", "onDestroy")), logs("SDKWrapper"));
    }

    @Test
    public void anInstanceThatIsNotTheTaskRootFinishesInOnCreate() {
        ActivityController<NewDeuceswild3AppActivity> controller = Robolectric.buildActivity(NewDeuceswild3AppActivity.class);
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.create().get().isFinishing());
        controller.destroy();
    }

    @Test
    public void registerInfoCarriesTheKeptDeviceIdAndPhoneFieldsOnlyWithPermission() throws Exception {
        NewDeuceswild3AppActivity activity = Host.start().get();
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject info = new JSONObject(InvokeHelper.getRegisterInfo());
        assertEquals("udid_" + UUID.nameUUIDFromBytes(androidId.getBytes("utf8")), info.getString("device_id"));
        assertEquals("com.norlatra", info.getString("package_name"));
        assertEquals("1", info.getString("version"));
        assertEquals("", info.getString("imei"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("359881030314356");
        info = new JSONObject(InvokeHelper.getRegisterInfo());
        assertEquals("359881030314356", info.getString("imei"));
        // From Android 10 the SIM serial and IMEI are refused to an app even with READ_PHONE_STATE.
        shadowOf(activity.getSystemService(android.telephony.TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals("", new JSONObject(InvokeHelper.getRegisterInfo()).getString("imei"));
        Host.start();
        assertEquals(info.getString("device_id"), new JSONObject(InvokeHelper.getRegisterInfo()).getString("device_id"));
    }

    @Test
    public void emailOpensAMailtoIntentOrToastsWithoutAnEmailApp() {
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.sendEmail("help@example.com", "Hi there", "a&b");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help%40example.com?subject=Hi%20there&body=a%26b", mail.getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        InvokeHelper.sendEmail("help@example.com", null, null);
        assertEquals("Sorry, no email app found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        NewDeuceswild3AppActivity activity = Host.start().get();
        InvokeHelper.rateThisApp();
        assertEquals("market://details?id=com.norlatra", shadowOf(activity).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.norlatra"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        InvokeHelper.rateThisApp();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void firebaseLogSendsEachKeyAsTextAndDropsBadJson() {
        Host.start();
        InvokeHelper.firebaseLog("level_up", "{\"level\":3}");
        InvokeHelper.firebaseLog("broken", "{level");
        assertEquals(java.util.Collections.singleton("level_up level=3"), logs("FirebaseAnalytics"));
    }

    @Test
    public void imagesFromUrlOrAssetsLandInTheGalleryOnlyWithStoragePermission() throws Exception {
        NewDeuceswild3AppActivity activity = Host.start().get();
        byte[] png = activity.getAssets().open("card.png").readAllBytes();
        List<String> requests = new ArrayList<>();
        com.sun.net.httpserver.HttpServer server = Host.serve(requests, png);
        InvokeHelper.saveToGallary(Host.url(server) + "/card.png", 15);
        assertEquals("false", Host.awaitJs(15));
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length == 2);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InvokeHelper.saveToGallary(Host.url(server) + "/card.png", 16);
        assertEquals("true", Host.awaitJs(16));
        assertTrue(com.norlatra.utils.NewDeuceswild3ImageSaver.newDeuceswild3SaveToGallary(activity, "card.png"));
        assertFalse(com.norlatra.utils.NewDeuceswild3ImageSaver.newDeuceswild3SaveToGallary(activity, "missing.png"));
        server.stop(0);

        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> rows =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(2, rows.size());
        String urlFile = rows.get(0).getContentValues().getAsString("_data");
        assertTrue(urlFile.endsWith(".png") && urlFile.contains("/Example Studio/"));
        assertEquals("image/png", rows.get(0).getContentValues().getAsString("mime_type"));
        assertTrue(new java.io.File(urlFile).length() > 0);
        assertTrue(new java.io.File(rows.get(1).getContentValues().getAsString("_data")).length() > 0);
    }

    @Test
    public void httpToolsSendParametersAndReturnBodiesOrFiles() throws Exception {
        List<String> requests = new ArrayList<>();
        com.sun.net.httpserver.HttpServer server = Host.serve(requests, "ok".getBytes());
        Bundle params = new Bundle();
        params.putString("a", "x y");
        assertEquals("ok", com.norlatra.tools.HttpTools.httpGet(Host.url(server) + "/get", params, 5000));
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "d/file.bin");
        assertTrue(com.norlatra.tools.HttpTools.downloadFile(Host.url(server) + "/file", params, file.getPath(), 5000));
        params.putByteArray("photo", new byte[] {1, 2, 3});
        assertEquals("ok", com.norlatra.tools.HttpTools.httpPost(Host.url(server) + "/post", params, 5000));
        server.stop(0);

        assertEquals("GET a=x+y", requests.get(0));
        assertEquals("GET a=x+y", requests.get(2));
        assertEquals("POST null", requests.get(4));
        String body = requests.get(5);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"a\"\r\n\r\nx y\r\n"));
        assertTrue(body.contains("filename=\"photo\"\r\nContent-Type: content/unknown\r\n\r\n\u0001\u0002\u0003"));
        assertEquals("ok", new String(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    @Test
    public void paymentServerDefaultsToTheProductionAddressUnlessSet() {
        assertTrue(Constants.isProduction());
        System.clearProperty("payment.server");
        assertEquals("https://payment-server.example:17102/slots", Constants.getPaymentServer());
        System.setProperty("payment.server", "http://127.0.0.1:1/slots");
        assertEquals("http://127.0.0.1:1/slots", Constants.getPaymentServer());
        System.clearProperty("payment.server");
    }
}
