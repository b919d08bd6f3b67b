// Stand-in for Apache Cordova's CordovaPlugin, the base of a plugin: only what this code calls.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	/** The host's interface, handed in by Cordova when it loads the plugin. */
	public CordovaInterface cordova;

	/** Answers false for an action that the plugin doesn't handle. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
