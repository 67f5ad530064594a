// Stand-in for the Cocos2d-x JS bridge: no JS engine runs here, so the script is logged under the
// tag "JsBridge", which shows what JS would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("JsBridge", value);
        return 0;
    }
}
