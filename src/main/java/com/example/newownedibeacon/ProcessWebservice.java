/*
 * Sends one geocoding query as an HTTP GET on a background thread and passes the reply body, or
 * null, back to MainActivity on the UI thread. The host comes from the geocoder.host system
 * property and falls back to a public map API host. doInBackground returns the body only for
 * status 200, and null for any other status or any exception. onPostExecute forwards that value to
 * OnWebServiceFinished.
 */
package com.example.newownedibeacon;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The URL is fixed but for its host (property geocoder.host), so the execute() parameters are ignored.
 */
public class ProcessWebservice extends AsyncTask<String, Integer, String> {

	private String LOG_TAG = "ProcessWebservice";
	private MainActivity caller;

	public ProcessWebservice(MainActivity caller) {
		this.caller = caller;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String wsUrl = "http://" + System.getProperty("geocoder.host", "api.map.baidu.com") + "/geocoder?address=shanghai&output=json&key=YOUR_API_KEY&city=shanghai";
			
			HttpGet httpGet = new HttpGet(wsUrl);

			Log.e(LOG_TAG, "executing...");

			HttpResponse response = client.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				
				String resultStr = EntityUtils.toString(response.getEntity());
				Log.e(LOG_TAG, "web service returned: " + resultStr);
				return resultStr;
			}
			// Any status other than 200 yields null, and the body is dropped.
			return null;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		} finally {
			// This runs on every path, after the body has already been read into a string, so the
			// client is shut down whether the request returns or throws.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		caller.OnWebServiceFinished(result);
	}
}
