/*
 * Exercises QualaRen's reporting against a MockWebServer. MobileLog builds a newline-separated
 * report and posts it as a one-key JSON body to logURL plus a severity suffix, sendHTTP sends a
 * message directly, and addStepToPerformanceLog records timings into static fields. Every setting
 * is a static field and the device values come from MyPrefsFile, so setUp rewrites both before
 * each test.
 */
package com.qualaren;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trader.clients.android.Logger;

@RunWith(RobolectricTestRunner.class)
public class QualaRenTest {

	private final MockWebServer logServer = new MockWebServer();
	private final QualaRen qualaRen = new QualaRen();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The log server answers each report at once.
		((QueueDispatcher) logServer.getDispatcher()).setFailFast(new MockResponse());
		logServer.start();
		QualaRen.mContext = context;
		QualaRen.logURL = logServer.url("/log/").toString();
		QualaRen.errorLogStr = "error";
		QualaRen.warnLogStr = "warn";
		QualaRen.infoLogStr = "info";
		// These four values reappear in each report as AccountNumber, MacAddress, ClientIP and
		// UserAgent.
		context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("customerID", "C-7")
				.putString("macaddr", "02:00:00:00:00:01").putString("clientIP", "198.51.100.4")
				.putString("userAgent", "TraderApp/2.1").commit();
	}

	@After
	public void tearDown() throws Exception {
		logServer.shutdown();
	}

	/** Takes the next report, checks where and how it came, and returns the text under bodyKey. */
	private String report(String path, String bodyKey) throws Exception {
		// Reports are taken in arrival order, and a timeout gives null, which fails the next line.
		RecordedRequest request = logServer.takeRequest(5, SECONDS);
		assertEquals("POST " + path, request.getMethod() + " " + request.getPath());
		JSONObject body = new JSONObject(request.getBody().readUtf8());
		// Exactly one key, so the report text is the only field sent.
		assertEquals(1, body.length());
		return body.getString(bodyKey);
	}

	@Test
	public void reportsGoToTheSeverityEndpointWithStoredValues() throws Exception {
		// Low severity goes to the info endpoint under loggedInfoString, while medium and high
		// both use loggedErrorString.
		qualaRen.MobileLog(Logger.SEVERITY_LOW, "onResume", "resumed", false);
		String low = report("/log/info", "loggedInfoString");
		assertTrue(low.startsWith("\nMobileNativeApp\nAccountNumber=C-7\nData=resumed\nOccuredInFunction=\"onResume\"\n"));
		assertTrue(low.endsWith("\nUserAgent=TraderApp/2.1\nMacAddress=02:00:00:00:00:01\nClientIP=198.51.100.4\n"));
		// With the last argument false, no NetworkDetails line is added.
		assertFalse(low.contains("NetworkDetails"));

		qualaRen.MobileLog(Logger.SEVERITY_MEDIUM, "onPause", "paused", false);
		assertTrue(report("/log/warn", "loggedErrorString").contains("\nData=paused\n"));

		// Without a context the preferences can't be read, so each stored value is reported as 0,
		// and the empty message gives an empty Data line.
		QualaRen.mContext = null;
		qualaRen.MobileLog(Logger.SEVERITY_HIGH, "onStart", "", false);
		String high = report("/log/error", "loggedErrorString");
		assertTrue(high.contains("\nAccountNumber=0\nData=\n"));
		assertTrue(high.endsWith("\nUserAgent=0\nMacAddress=0\nClientIP=0\n"));
	}

	@Test
	public void networkDetailsAreFlattenedIntoOneLine() throws Exception {
		// Passing true adds a NetworkDetails line at the end of the report.
		qualaRen.MobileLog(Logger.SEVERITY_HIGH, "onStart", "offline?", true);

		String high = report("/log/error", "loggedErrorString");
		String details = high.substring(high.indexOf("NetworkDetails=\""));
		// The pattern demands one quoted line with at least one = and no quote, bracket or
		// ampersand inside the quotes.
		assertTrue(details.matches("NetworkDetails=\"[^\"\\[\\]&]*=[^\"\\[\\]&]*\"\n"));
		// No ": " pair may remain in the flattened details.
		assertFalse(details.contains(": "));
	}

	@Test
	public void getSendsTheMessageAsAQueryParameter() throws Exception {
		// sendHTTP takes the query parameter name from the static loggedString, so it is set
		// first; the message hello then arrives as ?loggedInfoString=hello.
		QualaRen.loggedString = "loggedInfoString";
		qualaRen.sendHTTP(QualaRen.logURL + "info", "hello", "GET");

		RecordedRequest request = logServer.takeRequest(5, SECONDS);
		assertEquals("GET /log/info?loggedInfoString=hello", request.getMethod() + " " + request.getPath());
	}

	@Test
	public void stepsHoldTheirOwnDurationAndTheTotalStepTheWholeLoad() throws Exception {
		// Pretends the activity started 2000 ms ago and the last step ended at 1500 ms.
		CordovaActivity.startTime = System.currentTimeMillis() - 2000;
		QualaRen.lastStepTimeInt = 1500;

		QualaRen.addStepToPerformanceLog("DeviceReady");
		QualaRen.addStepToPerformanceLog("AndroidTotalLoadDuration");

		long step = Long.parseLong(QualaRen.performanceLogJson.getString("DeviceReady"));
		long total = Long.parseLong(QualaRen.performanceLogJson.getString("AndroidTotalLoadDuration"));
		// DeviceReady holds only its own span, now minus startTime minus lastStepTimeInt: about
		// 2000 - 1500 = 500, plus the test's run time.
		assertTrue(step >= 500 && step < 1500);
		// The total spans the whole load from startTime, so it is at least the 1500 already
		// recorded plus the DeviceReady step, about 2000, and it is also kept in globalTimerInt.
		assertTrue(total >= 1500 + step && total < 2500 + step);
		assertEquals(total, QualaRen.globalTimerInt);
	}
}
