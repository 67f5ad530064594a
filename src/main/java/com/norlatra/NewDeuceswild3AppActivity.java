/*
 * Main game activity built on Cocos2dxActivity. onCreate sets up the SDK wrapper, both billing
 * managers, device id sync, app info, Facebook, AdMob, Firebase and AppLovin, then hands itself to
 * InvokeHelper so the static bridge calls can reach it. Lifecycle callbacks are forwarded to
 * SDKWrapper, and onResume and onActivityResult also reach the billing and Facebook helpers.
 * firebaseLog turns a flat JSON object into an analytics event.
 */
package com.norlatra;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norlatra.iab.GoogleIabManager;
import com.norlatra.iap.AmazonIapManager;
import com.norlatra.utils.NewDeuceswild3AdMob;
import com.norlatra.utils.NewDeuceswild3AppInfo;
import com.norlatra.utils.NewDeuceswild3Facebook;

import java.util.Iterator;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class NewDeuceswild3AppActivity extends Cocos2dxActivity {
    private GoogleIabManager iabManager;
    private AmazonIapManager amazonIapManager;
    private FirebaseAnalytics mFirebaseAnalytics;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is not the task root, it finishes and all setup below is skipped, so
        // onStart and onResume never run; InvokeHelper keeps its earlier context.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }

        SDKWrapper.getInstance().init(this);

        // Both billing managers are created whatever the package, and InvokeHelper.purchaseItem
        // later picks one by package name.
        iabManager = GoogleIabManager.createInstance(this);
        iabManager.onCreate(this);

        amazonIapManager = AmazonIapManager.createInstance(this);
        amazonIapManager.onCreate(this);

        OpenUDID_manager.sync(this);

        NewDeuceswild3AppInfo.newDeuceswild3CreateInstance(this);
        NewDeuceswild3Facebook.newDeuceswild3OnActivityCreate(getApplicationContext(), this);

        NewDeuceswild3AdMob.createInstance(this);
        NewDeuceswild3AdMob.getInstance().Init();

        Log.d("====================>>", "log111");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.d("====================>>", "log222");
        AppLovinSdk.getInstance( this ).initializeSdk();


        // Set last, so InvokeHelper only receives this activity once every SDK above has been set
        // up.
        InvokeHelper.setContext(this);

    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 color, no alpha, 16-bit depth and 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // The wrapper gets the same view that is returned as the render surface.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView);

        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // Only the Amazon manager receives onResume; the Google manager is reached through
        // onActivityResult instead.
        amazonIapManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked here, so each of the three handlers receives every result.
        GoogleIabManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        NewDeuceswild3Facebook.newDeuceswild3OnActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // Unlike onResume, onPause and the others where super runs first, this method,
        // onConfigurationChanged, the instance-state methods and onStart notify the wrapper before
        // calling super.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }


    public void firebaseLog( String eventName, String paramsJson)  {

        try{
            Bundle bundle = new Bundle();
            // Only a JSON object is accepted. Each value is read with getString, which turns
            // non-strings into text; for example {"level":3} yields key "level" with value "3".
            // Any failure is printed and no event is logged.
            JSONObject obj = new JSONObject(paramsJson);
            Iterator<String> keys = obj.keys();

            while(keys.hasNext() ) {
                String key = keys.next();

                String value = obj.getString(key);

                bundle.putString( key, value);
            }

            mFirebaseAnalytics.logEvent( eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
