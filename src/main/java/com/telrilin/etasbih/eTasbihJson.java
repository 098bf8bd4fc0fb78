/*
 * Fetches one URL off the UI thread and passes the body to the eTasbih activity's doJsonActions
 * when it looks like a JSON object. Failed, non-200 or other-shaped replies are dropped silently.
 */
package com.telrilin.etasbih;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

//Json

class eTasbihJson extends AsyncTask<String, String, String> {

	private Activity mActivity;
	private String mResult;

	public eTasbihJson(Activity activity) {
		mActivity = activity;
	}

	@Override
	protected String doInBackground(String... aPath) {
		String sResult = null;
		HttpClient client = new DefaultHttpClient();

		// Execute HTTP GET and read the response body
		try {
			HttpGet getRequest = new HttpGet(aPath[0]);
			HttpResponse httpResponse = client.execute(getRequest);
			HttpEntity httpEntity = httpResponse.getEntity();
			// Only a 200 reply yields a body, decoded with the platform default charset; any other
			// reply closes the stream and leaves the result null.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				httpEntity.writeTo(out);
				sResult = out.toString();
				out.close();
			}
			else
			{
				try {
                    httpEntity.getContent().close();
                }
                catch (NullPointerException e) {}
			}
		}
		catch (ClientProtocolException e)
		{

		}
		catch (IOException e)
		{

		}

		return (sResult);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result == null) return;

		// A shape check, not a parse: the body must begin with { and end with }, so an array or a
		// body ending in a newline is ignored.
		if (result.startsWith("{") && result.endsWith("}")) {
			((eTasbih) mActivity).doJsonActions(result);
		}
	}
}
