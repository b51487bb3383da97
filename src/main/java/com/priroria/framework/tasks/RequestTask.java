/*
 * Runs one HTTP request off the UI thread. Callers set the method, headers and form fields on the
 * task, then execute it with the URL as the first argument. doInBackground adds a User-Agent from
 * DeviceInfo, sends the request with 10-second connect and read timeouts, reads the whole body
 * into a string, and passes the body and status code to a handler. When the context is a
 * GenericActivity, that activity handles the reply on the UI thread; otherwise the ApiResponse
 * given to the constructor is called. All setup must happen before execute, since doInBackground
 * reads the lists.
 */
package com.priroria.framework.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.device.DeviceInfo;
import com.priroria.framework.interfaces.ApiResponse;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RequestTask extends AsyncTask<String, String, String> {
	/**
	 * Form fields sent as a UTF-8 URL-encoded body, only for POST; a GET request ignores them.
	 */
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	/**
	 * Headers are sent in insertion order, and each is appended to the request, so duplicate names
	 * are all sent.
	 */
	private ArrayList<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
	private Method method = Method.POST;

	private Activity context;
	private ApiResponse response;

	private String requestName;

	public enum Method {
		POST,
		GET
	}

	/**
	 * When the context is a GenericActivity, its connection's client identification pair becomes
	 * the first header.
	 */
	public RequestTask(Activity context) {
		if(context instanceof GenericActivity) {
			headers.add(((GenericActivity) context).getConnection().getClientIdentification());
		}

		this.context = context;
	}

	/**
	 * For Non-Activities
	 *
	 * @param context
	 */
	public RequestTask(Activity context, ApiResponse response) {
		// The stored ApiResponse is only called when the context is not a GenericActivity.
		this.response = response;
		if(context instanceof GenericActivity) {
			headers.add(((GenericActivity) context).getConnection().getClientIdentification());
		}

		this.context = context;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void addHeader(String key, String value) {
		headers.add(new Pair<String, String>(key, value));
	}

	public void addPost(String key, String value) {
		nameValuePairs.add(new BasicNameValuePair(key, value));
	}

	/**
	 * Metadata for the Client (Not used on Server)
	 *
	 * @param name
	 */
	public void addRequestName(String name) {
		requestName = name;
	}

	public String getRequestName() {
		return requestName;
	}

	@Override
	protected String doInBackground(String... uri) {
		final String _response;
		final int _responseCode;
		HttpParams httpParameters = new BasicHttpParams();

		DeviceInfo device = new DeviceInfo(context);
		String appVersion = device.getAppVersion();
		// For example, app name "App", version "1.2" and Android release "9" give "App/1.2
		// (Android 9)".
		headers.add(new Pair<String, String>("User-Agent", device
				.getAppName() + "/" + appVersion + " (Android " + Build.VERSION.RELEASE + ")"));

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10000;

		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpUriRequest httpPost = null;
		// The two checks are exclusive, so the request ends up as either an HttpPost or an
		// HttpGet.
		if(method == Method.POST) {
			httpPost = new HttpPost(uri[0]);
		}
		if(method == Method.GET) {
			httpPost = new HttpGet(uri[0]);
		}

		HttpResponse httpResponse = null;
		String responseString = null;
		int responseCode;

		try {
			if(method == Method.POST) {
				((HttpPost) httpPost).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}

			for(Pair<String, String> header : headers) {
				httpPost.addHeader(header.first, header.second);
			}

			httpResponse = httpClient.execute(httpPost);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A reply without a body, such as 204 No Content, has no entity and reads as "".
			if(httpResponse.getEntity() != null) {
				httpResponse.getEntity().writeTo(out);
			}
			out.close();
			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			responseString = out.toString();
		} catch(ClientProtocolException e) {
			// A protocol or I/O failure, timeouts included, reports code 0 with a null body, which
			// sets it apart from any real HTTP status.
			responseCode = 0;
		} catch(IOException e) {
			responseCode = 0;
		}
		// Reached after both success and failure, so the connection manager is always released.
		httpClient.getConnectionManager().shutdown();

		// Copied into final locals so the anonymous Runnable can capture them.
		_response = responseString;
		_responseCode = responseCode;

		if(context instanceof GenericActivity) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((GenericActivity) context).handleResponse(_response, _responseCode, RequestTask.this);
				}
			});
		}
		else {
			// Called directly on the background thread, not posted to the UI thread.
			response.handleResponse(_response, _responseCode, this);
		}
		// The result reaches onPostExecute, which only calls super; the reply is delivered through
		// the handlers above.
		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
