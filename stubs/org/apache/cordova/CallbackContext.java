// Stand-in for Apache Cordova's CallbackContext, the plugin host's way back to the script: it writes
// each result that FBPlugin sends to the Android log under the tag CallbackContext.
package org.apache.cordova;

import android.util.Log;

public class CallbackContext {
	public void success() {
		Log.i("CallbackContext", "success");
	}

	public void error(String message) {
		Log.i("CallbackContext", "error: " + message);
	}
}
