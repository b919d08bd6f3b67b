// Stand-in for the Facebook SDK's AppEventsLogger, an ad-measurement service that is not rebuilt:
// it writes each event's name and parameters to the Android log under the tag AppEventsLogger.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
	/**
	 * The context is ignored here, whereas the SDK takes the app's settings from it.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, Bundle parameters) {
		StringBuilder event = new StringBuilder(eventName);
		for (String key : parameters.keySet()) {
			event.append(' ').append(key).append('=').append(parameters.get(key));
		}
		Log.i("AppEventsLogger", event.toString());
	}
}
