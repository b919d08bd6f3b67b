// Stand-in for Apache Cordova's CordovaActivity, the app's activity: it records when it started,
// the time that QualaRen's performance log measures from.
package org.apache.cordova;

import android.app.Activity;
import android.os.Bundle;

public class CordovaActivity extends Activity {
	public static long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startTime = System.currentTimeMillis();
		super.onCreate(savedInstanceState);
	}
}
