/*
 * Sends a Cordova script's "logFBEvent" call to the Facebook app events logger as a
 * completed-registration event that carries a campaign and a lead, then answers the script through
 * its callback. If the arguments are missing, the error goes to the shared QualaRen reporter at
 * high severity and back to the script.
 */
package com.facebook.cordova.plugin;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.qualaren.QualaRen;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import trader.clients.android.Logger;

public class FBPlugin extends CordovaPlugin {


	public static String TAG = "FBPlugin";

	/**
	 * This one static reporter is shared by every FBPlugin, so all plugin reports go through its
	 * HTTP client.
	 */
	public static QualaRen qualaRen = new QualaRen();

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, "FBPlugin Executing...");

		if("logFBEvent".equals(action)) {
			logFBEvent(args, callbackContext);
			return true;
		}
		// Returning false makes Cordova treat any other action as unknown.
		return false;
	}

	private void logFBEvent(JSONArray args, CallbackContext callbackContext){
		Log.d(TAG, "logFBEvent...");
		try {
			// args[0] is the campaign and args[1] the lead. A missing index throws JSONException,
			// so no event is logged and the error is reported below and to the script.
			String campaign = args.getString(0);
			String lead = args.getString(1);

			AppEventsLogger logger = AppEventsLogger.newLogger(cordova.getActivity().getApplicationContext());


			Log.d(TAG, "campaign is : " + campaign);
			Log.d(TAG, "lead is : " + lead);

			Bundle registrationParameters = new Bundle();
			// The campaign goes in the description parameter and the lead in the content id.
			registrationParameters.putString("fb_description", campaign);
			registrationParameters.putString("fb_content_id", lead);

			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, registrationParameters);
			callbackContext.success();


		} catch (JSONException e) {
			e.printStackTrace();
			// The anonymous class's enclosing method is logFBEvent, so that name is reported as
			// the failing function, without network details.
			qualaRen.MobileLog(Logger.SEVERITY_HIGH, new Object(){}.getClass().getEnclosingMethod().getName(), Log.getStackTraceString(e), false);
			callbackContext.error(e.getMessage());
		}

	}


}
