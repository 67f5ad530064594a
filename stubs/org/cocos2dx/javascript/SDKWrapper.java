// Stand-in for the Cocos2d-x template's SDKWrapper: no SDK plugs into it here, so each lifecycle
// call is only logged under the tag "SDKWrapper".
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

public class SDKWrapper {
    private static final SDKWrapper instance = new SDKWrapper();

    public static SDKWrapper getInstance() {
        return instance;
    }

    private void log(String call) {
        Log.d("SDKWrapper", call);
    }

    /**
     * Unlike the template's init, which loads the SDK classes named in the project config, this
     * loads none, so later calls forward nothing.
     */
    public void init(Context context) { log("init"); }
    public void setGLSurfaceView(GLSurfaceView view) { log("setGLSurfaceView"); }
    public void onResume() { log("onResume"); }
    public void onPause() { log("onPause"); }
    public void onDestroy() { log("onDestroy"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult"); }
    public void onNewIntent(Intent intent) { log("onNewIntent"); }
    public void onRestart() { log("onRestart"); }
    public void onStop() { log("onStop"); }
    public void onBackPressed() { log("onBackPressed"); }
    public void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged"); }
    public void onRestoreInstanceState(Bundle savedInstanceState) { log("onRestoreInstanceState"); }
    public void onSaveInstanceState(Bundle outState) { log("onSaveInstanceState"); }
    public void onStart() { log("onStart"); }
}
