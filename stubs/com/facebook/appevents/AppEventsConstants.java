// Stand-in for the Facebook SDK's App Events constants: the one event name that FBPlugin logs.
package com.facebook.appevents;

public class AppEventsConstants {
	public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
}
