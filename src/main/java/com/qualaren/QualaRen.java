/*
 * Builds diagnostic reports, posts them over HTTP, and keeps a JSON map of startup step timings.
 * MobileLog filters reports by severity and reads the customer ID, MAC address, IP and user agent
 * from the "MyPrefsFile" preferences. It then writes a Name=value text report and passes it to
 * sendLogs, which picks the endpoint suffix and body key by severity. A new AsyncTask then runs a
 * blocking OkHttp request off the main thread. State is shared through public static fields:
 * mContext, logURL and the three suffix strings are read here but assigned outside this class.
 */
package com.qualaren;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import trader.clients.android.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class QualaRen {

	/**
	 * While this is null, every preference getter returns "0".
	 */
	public static Context mContext;
	/**
	 * Holds the body key for the next task: sendLogs sets it just before it creates the task, and
	 * the task copies it into loggedKey.
	 */
	public static String loggedString = "";


	/**
	 * Returns the stored customer ID, or "0" when none is stored or no context is set; the three
	 * getters below follow the same pattern with their own keys.
	 */
	public String getCustomerIDInSharedPreferences(){
		String customerID;

		if (mContext != null) {
			//Restore preferences
			SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			customerID = settings.getString("customerID", "0");
		}else {
			customerID = "0";
		}

		return customerID;
	}

	public String getMacAddressInSharedPreferences(){
		String macAddress;

		if (mContext != null) {
			//Restore preferences
			SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			macAddress = settings.getString("macaddr", "0");

		}else {
			macAddress = "0";
		}

		return macAddress;
	}

	public String getIpInSharedPreferences(){
		String clientIP;

		if (mContext != null) {
			//Restore preferences
			SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			clientIP = settings.getString("clientIP", "0");
		}else {
			clientIP = "0";
		}

		return clientIP;
	}

	public String getUserAgentInSharedPreferences(){
		String userAgentString;

		if (mContext != null) {
			//Restore preferences
			SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
			userAgentString = settings.getString("userAgent", "0");
		}else {
			userAgentString = "0";
		}

		return userAgentString;
	}


	public static CordovaWebView cordovaWebViewGlobal = null;

	public static String TAG = "QualaRen";
	
	public static String CountryIsoMobileLog = "";

	public static String logURL;
	public static String warnLogStr;
	public static String infoLogStr;
	public static String errorLogStr;
	public static String loggedInfoString = "loggedInfoString";
	public static String loggedErrorString = "loggedErrorString";

	public static String brand;
	
	/**
	 * Overwritten on each MobileLog call and sent as the User-Agent header of POST requests.
	 */
	String userAgentGlobal = "";

	/**
	 * One client per QualaRen instance, used for both GET and POST calls.
	 */
	OkHttpClient myclient = new OkHttpClient();

	/**
	 * Maps a step name to its elapsed milliseconds as a string; it is filled by
	 * addStepToPerformanceLog.
	 */
	public static JSONObject performanceLogJson = new JSONObject();
	public static long globalTimerInt = 0;
	/**
	 * The offset from app start at the previous step, used to work out each step's own duration.
	 */
	public static long lastStepTimeInt = 0;
	public static  String isPerformanceLogOpenString = "ON";	

	
	public static Boolean isNativeDebug() {
		// native debug logging is always enabled
		return true;
	}


	public static Boolean isPerformanceLogOpen(){
		Boolean isPerformanceLogOpen = false;
		// The check ignores case, so "on" also counts as open; any other value, including empty,
		// counts as closed.
		if(isPerformanceLogOpenString.equalsIgnoreCase("ON")){
			isPerformanceLogOpen = true;

		}

		return isPerformanceLogOpen;
	}


	
	public static void addStepToPerformanceLog(String stepName){

		long localLastStepTimeInt=0;
		String localGlobalTimerString;
		String localTimerString;

		long currentTimeInt = System.currentTimeMillis();

		// Example: with startTime 1000, the previous step at offset 300 and the clock at 1750, the
		// offset is 750 and the step duration is 450, stored as "0450" ("0750" for the total load
		// step).
		currentTimeInt -= CordovaActivity.startTime;
		globalTimerInt = currentTimeInt;
		localLastStepTimeInt = currentTimeInt - lastStepTimeInt;
		lastStepTimeInt = currentTimeInt;
		// %04d pads to at least four digits and never truncates, so 12345 stays "12345".
		localGlobalTimerString = String.format("%04d",globalTimerInt);
		localTimerString = String.format("%04d",localLastStepTimeInt);
		
		// only the total load duration step records the overall time; other steps record their own duration
		if (!stepName.contains("AndroidTotalLoadDuration")){
			localGlobalTimerString = localTimerString;
		}
		


		try {
			// A zero duration is stored as "0" rather than "0000".
			if (localGlobalTimerString.contentEquals("0000")){
				localGlobalTimerString = "0";
			}

			// A repeated step name replaces its earlier value.
			performanceLogJson.put(stepName, localGlobalTimerString);

		}catch (Exception e) {
			// A failure here is only logged; the map is left as it was.
			Log.d(TAG, "Exception in addStepToPerformanceLog: "+e);
		}


	}

	private String getNetworkDetails(){
		String networkDetails = "";
		ConnectivityManager cm =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

		// getActiveNetwork exists only from API 23, so older devices report the NetworkInfo text
		// alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());

			networkDetails = networkDetails + activeNetworkInfo + " " + networkCapabilities;
		}else {
			networkDetails = networkDetails + activeNetworkInfo;
		}

		return networkDetails;
	}

	public void MobileLog(Integer logLevel, String functionName, String errorMessage, boolean showNetworkDetails) {
		
		if (logLevel == Logger.SEVERITY_MEDIUM || logLevel == Logger.SEVERITY_LOW) {
			// if level is medium or low - logs should be printed only on debug mode
			if(!isNativeDebug()){
				return;		
			}
		}

		// Any level other than the three known ones keeps "info"; high becomes "error" and ends up
		// on the error suffix.
		String logLevelStr="info";
		String myErrorStr;



		if(logLevel == Logger.SEVERITY_MEDIUM){
			logLevelStr="warn";
		} else if(logLevel == Logger.SEVERITY_LOW){
			logLevelStr="info";
		}

		if(logLevel == Logger.SEVERITY_HIGH){
			logLevelStr="error";
		}

		// A null message becomes empty, so the report does not print "null".
		if (errorMessage == null || errorMessage == "") {
			myErrorStr = "";
		}else{
			myErrorStr = errorMessage;
		}

		String accountNumber = getCustomerIDInSharedPreferences();
		String macAddr = getMacAddressInSharedPreferences();
		String clientIP = getIpInSharedPreferences();
		userAgentGlobal = getUserAgentInSharedPreferences();


		// Each field goes on its own line as Name=value, with the function name quoted; CountryISO
		// stays empty unless it is assigned outside this class.
		String finalString = "\nMobileNativeApp\nAccountNumber="+accountNumber+ "\nData=" + myErrorStr + "\nOccuredInFunction=\"" + functionName + "\"\nCountryISO="+ CountryIsoMobileLog+	"\nLanguage=" + Locale.getDefault().getDisplayLanguage() + "\nCountry="+Locale.getDefault().getDisplayCountry()+"\nUserAgent="+userAgentGlobal+"\nMacAddress="+macAddr+"\nClientIP="+clientIP+"\n";

		if (showNetworkDetails){
			String networkDetailsStr = getNetworkDetails();
			Log.v(TAG, "networkDetailsStr: "+networkDetailsStr);
			// Brackets are stripped, ": " becomes "=", "Specifier=<1>" is dropped and "&" becomes
			// "/", so the network text fits the Name=value form inside its quotes.
			networkDetailsStr = networkDetailsStr.replaceAll("\\[", "").replaceAll("\\]","").replaceAll(": ", "=").replaceAll("Specifier=<1>", "").replaceAll("\\&", "/");
			finalString += "NetworkDetails=\"" + networkDetailsStr + "\""+"\n";
		}

		Log.v(TAG, "MobileLog logs are: " + finalString);

		// The type is always "http", so every report that passes the level check is posted.
		sendLogs("http", finalString, logLevelStr);

	}



	/**
	 * Only the "http" type sends anything. A warning uses the error body key, as an error does.
	 * Each task takes loggedString when it is made, so a later report can't change its key.
	 */
	public void sendLogs(String logType, String logMessage, String severityStr){

		if ( logType.contentEquals("http")){
			String sendURL;

			if (severityStr.equalsIgnoreCase("warn")){
				sendURL = logURL + warnLogStr;
				loggedString = loggedErrorString;

			}else if (severityStr.equalsIgnoreCase("info")){
				sendURL = logURL + infoLogStr;
				loggedString = loggedInfoString;

			}else {
				// Any severity other than warn or info, including "error", uses the error suffix.
				sendURL = logURL + errorLogStr;
				loggedString = loggedErrorString;
			}


			// Returns at once; the request runs on the task's background thread.
			sendHTTP(sendURL, logMessage,"POST");
		}
	}

	/**
	 * As an inner class, each task is bound to its QualaRen instance and uses that instance's
	 * client; params are URL, message and method, in that order.
	 */
	public class AsyncTaskRunner extends AsyncTask<String, String, String> {

		private String response = "";
		/**
		 * The initializer runs when the task is built, which here is just after sendLogs set
		 * loggedString.
		 */
		private final String loggedKey = loggedString;


		@Override
		protected String doInBackground(String... params) {


			try {


				String myURL = params[0];
				String myParams = params[1];
				String myMethod = params[2];

				// An empty URL falls back to a fixed default endpoint.
				if (myURL.equalsIgnoreCase("") || myURL.equals(null)){
					myURL = "https://logs.example/webpl3/Error/ExternalLog";
				}

				if (myParams.equalsIgnoreCase("") || myParams.equals(null)){
					myParams = "";
				}

				Log.d(TAG, "sendHttp Logs in doInBackground " + "URL is: " + myURL);

				// GET sends the message as a query parameter named by loggedKey. Any other
				// method posts it.
				if (myMethod.equalsIgnoreCase("GET")){
					String newURL = myURL + "?" + loggedKey+ "=" + myParams;
					response = runGetCall(newURL);
				}else {
					response = runPostCall(myURL, myParams, loggedKey);
				}
				Log.d(TAG, "doInBackground - Logs" + " response is: " + response);

			} catch (IOException e) {
				// Network failures are only logged, and the task returns an empty response.
				Log.d(TAG, "sendHttp Logs - IOException - " + e);

				e.printStackTrace();
			}


			return response;
		}

	}

	public void sendHTTP(String myURL, String myParams, String myMethod){
		new AsyncTaskRunner().execute(myURL, myParams, myMethod);
	}

	public String runGetCall(String url) throws IOException{

		// A null or empty URL returns "" without making a request.
		if (url != null && url != "" && url.length() !=0){

			Request request = new Request.Builder()
					.url(url)
					.build();


			Response response = myclient.newCall(request).execute();
			Log.d(TAG, "runGetCall Logs response is: " + response);
			// Returns the body text for any HTTP status; only transport failures throw.
			return response.body().string();
		}

		return "";

	}

	public String runPostCall(String url, String logMessage, String loggedKey) throws IOException{

		if (url != null && url != "" && url.length() !=0){

			MediaType JSON = MediaType.parse("application/json; charset=utf-8");

			JSONObject bodyJson = new JSONObject();

			try {
				// The body is a JSON object with a single key, loggedKey, that holds the whole
				// report.
				bodyJson.put(loggedKey, logMessage);

			}catch (Exception e){}

			// The header value is the user agent read by the latest MobileLog call on this
			// instance.
			Headers.Builder headerBuild = new Headers.Builder();
			headerBuild.add("User-Agent", userAgentGlobal);
			Headers headers = headerBuild.build();
			RequestBody body = RequestBody.create(JSON, bodyJson.toString());
			Request request = new Request.Builder()
					.url(url)
					.headers(headers)
					.post(body)
					.build();
			Response response = myclient.newCall(request).execute();
			Log.d(TAG, "runPostCall Logs response is: " + response);
			// As with GET, the body comes back whatever the status; the task only logs it.
			return response.body().string();
		}

		return "";
	}

}
