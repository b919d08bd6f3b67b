/*
 * Checks FBPlugin's execute through what it leaves behind: the lines the AppEventsLogger stub
 * writes to the Android log, and the error reports reaching a MockWebServer that serves as the log
 * endpoint. setUp builds a fresh activity as the plugin's host and points QualaRen's static
 * settings at this test's server, and tearDown stops that server.
 */
package com.facebook.cordova.plugin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.qualaren.QualaRen;

import java.util.List;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FBPluginTest {

	private final MockWebServer logServer = new MockWebServer();
	private final FBPlugin plugin = new FBPlugin();

	@Before
	public void setUp() throws Exception {
		// The log server answers each report at once.
		((QueueDispatcher) logServer.getDispatcher()).setFailFast(new MockResponse());
		logServer.start();
		Activity activity = Robolectric.buildActivity(CordovaActivity.class).create().get();
		// CordovaInterface has one method, so a lambda returning the activity serves as the host.
		plugin.cordova = () -> activity;
		QualaRen.mContext = activity.getApplicationContext();
		QualaRen.logURL = logServer.url("/log/").toString();
		QualaRen.errorLogStr = "error";
	}

	@After
	public void tearDown() throws Exception {
		logServer.shutdown();
	}

	/**
	 * One message per logEvent call, in the order the calls were made.
	 */
	private static List<String> events() {
		return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void logFBEventLogsOneRegistrationWithCampaignAndLead() throws Exception {
		// The first argument should land as fb_description and the second as fb_content_id.
		assertTrue(plugin.execute("logFBEvent", new JSONArray("[\"spring\",\"lead-42\"]"), new CallbackContext()));

		List<String> events = events();
		assertEquals(1, events.size());
		// The stub writes the event name first and then a space before each key=value pair, so
		// every check includes that leading space.
		assertTrue(events.get(0).startsWith("fb_mobile_complete_registration "));
		assertTrue(events.get(0).contains(" fb_description=spring"));
		assertTrue(events.get(0).contains(" fb_content_id=lead-42"));
	}

	@Test
	public void otherActionIsUnknownAndLogsNothing() throws Exception {
		// Any action other than logFBEvent must return false and log no event.
		assertFalse(plugin.execute("logPurchase", new JSONArray("[\"spring\",\"lead-42\"]"), new CallbackContext()));
		assertTrue(events().isEmpty());
	}

	@Test
	public void missingLeadLogsNoEventAndPostsAnErrorReport() throws Exception {
		// The error report takes its User-Agent header from the userAgent entry in MyPrefsFile, so
		// the entry is stored before execute.
		QualaRen.mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("userAgent", "TraderApp/2.1").commit();

		// With one element the lead can't be read, yet execute still returns true: the
		// JSONException is reported to the server instead of thrown.
		assertTrue(plugin.execute("logFBEvent", new JSONArray("[\"spring\"]"), new CallbackContext()));

		// takeRequest gives null after five seconds with no request, and the next line then fails.
		RecordedRequest report = logServer.takeRequest(5, SECONDS);
		assertEquals("POST /log/error", report.getMethod() + " " + report.getPath());
		assertEquals("TraderApp/2.1", report.getHeader("User-Agent"));
		// The body is a JSON object whose text holds newline-separated key=value lines, so each
		// check is anchored on the newlines.
		String body = new JSONObject(report.getBody().readUtf8()).getString("loggedErrorString");
		assertTrue(body.contains("\nOccuredInFunction=\"logFBEvent\"\n"));
		assertTrue(body.contains("\nData=org.json.JSONException"));
		assertTrue(events().isEmpty());
	}
}
