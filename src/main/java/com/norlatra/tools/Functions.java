/*
 * Runs small UI and script-bridge tasks on the thread each needs: toasts on the Android UI thread
 * and JavaScript callbacks on the Cocos2d-x GL thread.
 */
package com.norlatra.tools;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Functions {
	public static void Toast(final Activity context, final String message, final int length) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, length).show();
			}
		});
	}
	
	public static void callJsCallback(Cocos2dxActivity activity, final int method, final String param) {
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.v("Deuces Wild", "JS method: " + method + ", " + param);
				// A negative id means no callback is wanted; 0 and above are dispatched.
				if (method >= 0) {
					Log.d("JsMethod", method + param);

					// Escape the parameter so it stays inside the single-quoted JS string literal
					String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'");
					// Backslashes are doubled before quotes are escaped, so it's becomes it\'s
					// without the new backslash being doubled again; a null param is concatenated
					// as the text null.
					Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallbackHandler.call(" + method + ",'" + escaped + "')");
				}
			}
		});
	}
}
