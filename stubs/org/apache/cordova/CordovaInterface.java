// Stand-in for Apache Cordova's CordovaInterface, which the host hands to each plugin.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
	Activity getActivity();
}
