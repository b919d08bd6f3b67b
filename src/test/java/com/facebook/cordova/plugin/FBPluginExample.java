/*
 * Runs FBPlugin once under Robolectric with a MockWebServer serving as the log endpoint, so
 * QualaRen's reports stay on the machine. The activity, the host lambda and QualaRen's static
 * settings must all be in place before execute, because the plugin and its reports read them.
 */
package com.facebook.cordova.plugin;

import static java.util.concurrent.TimeUnit.SECONDS;

import android.app.Activity;

import com.qualaren.QualaRen;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Cordova's part: calls FBPlugin with -Daction (default logFBEvent) and -Dargs (a JSON array,
 * default ["spring","lead-42"]), and prints the Android log and what the log server received.
 * Run it with: mvn -B -q test -Dtest=FBPluginExample -Dargs='["only"]'
 */
@RunWith(RobolectricTestRunner.class)
public class FBPluginExample {

	@Test
	public void run() throws Exception {
		// Copies the captured Android log to the console as it is written, which is where the
		// stubs print events and callback results.
		ShadowLog.stream = System.out;
		// Fail-fast with an empty MockResponse answers every request with 200 at once instead of
		// waiting on an empty queue.
		MockWebServer logServer = new MockWebServer();
		((QueueDispatcher) logServer.getDispatcher()).setFailFast(new MockResponse());
		logServer.start();
		// Creating the activity runs CordovaActivity.onCreate, which sets startTime.
		Activity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
		// A report goes to logURL plus a severity suffix, so the error suffix here gives
		// /log/error.
		QualaRen.mContext = activity.getApplicationContext();
		QualaRen.logURL = logServer.url("/log/").toString();
		QualaRen.errorLogStr = "error";
		QualaRen.warnLogStr = "warn";
		QualaRen.infoLogStr = "info";

		FBPlugin plugin = new FBPlugin();
		plugin.cordova = () -> activity;
		String action = System.getProperty("action", "logFBEvent");
		// Args from the command line must be valid JSON, or the JSONArray constructor throws
		// before execute runs.
		JSONArray args = new JSONArray(System.getProperty("args", "[\"spring\",\"lead-42\"]"));
		System.out.println("execute(" + action + ", " + args + ") returned " + plugin.execute(action, args, new CallbackContext()));

		// Prints each report in arrival order and stops after three seconds pass with no new
		// request, so a run that sends no report still ends.
		for (RecordedRequest report; (report = logServer.takeRequest(3, SECONDS)) != null; ) {
			System.out.println("log server received " + report.getMethod() + " " + report.getPath()
					+ " User-Agent: " + report.getHeader("User-Agent") + "\n" + report.getBody().readUtf8());
		}
		logServer.shutdown();
	}
}
