/*
 * Fetches one URL off the UI thread and hands a pipe-separated reply to the eTasbih activity.
 * doInBackground returns the body only for status 200, and null for other statuses or any protocol
 * or I/O error. onPostExecute runs on the UI thread and chooses news or update-version handling by
 * the number of fields.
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

class eTasbihHTTP extends AsyncTask<String, String, String> {

	private Activity mActivity;
	private String mResult;

	public eTasbihHTTP(Activity activity) {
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
			// Other statuses close the content stream unread; a response with no entity raises the
			// NullPointerException that is caught below.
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
		
		// The bar sits in a character class because a bare | means alternation in a regex.
		String [] retVal = result.split("[|]");
		if (retVal == null) return;

		// Seven or more fields show news from fields 3 to 6. Three to six fields pass fields 1 and
		// 2, so "a|b|c" calls setUpdateVersion("b", "c"). Fewer than three fields are ignored.
		if (retVal.length > 2 && mActivity != null)
		{
			if (retVal.length > 6)
			{
				((eTasbih) mActivity).showNews(retVal[3], retVal[4], retVal[5], retVal[6]);
			}
			else
			{
				((eTasbih) mActivity).setUpdateVersion(retVal[1], retVal[2]);
			}
		}
	}
}
