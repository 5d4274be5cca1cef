/*
 * Sends asynchronous GET and POST requests through one lazily built, shared AsyncHttpClient,
 * prefixing each relative path with BASE_URL, and parses JSON replies with Gson. Whichever of get
 * or post runs first creates the client and installs its retry handler. RetryHandler(2, 500) is
 * used if get comes first and RetryHandler(5, 1500) if post does, and that handler then serves
 * both methods for the life of the process. Results arrive only through the handler passed in.
 */
package com.android.function;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.impl.client.DefaultHttpClient;

public class TwitterRestClient
{
	public static String BASE_URL = "http://service.example:7900/Metropolis/api/";
	
	//公用看板網址
    public static String Web_URL = "http://service.example:7900/info/";
	private static AsyncHttpClient client = null;

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
	    // The null check is not synchronized, so it relies on callers reaching it from a single
	    // thread.
	    if(client == null)
	    {
			client = new AsyncHttpClient();
			
			//重試
			
			DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();
			

			httpClient.setHttpRequestRetryHandler(new RetryHandler(2, 500));
			
			
	    }
		
	    

		client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		if(client == null)
	    {
			client = new AsyncHttpClient();
			//重試
			DefaultHttpClient httpClient = (DefaultHttpClient) client.getHttpClient();

			httpClient.setHttpRequestRetryHandler(new RetryHandler(5, 1500));
			
			
	    }

		client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl)
	{
		// Prints the full URL to standard output on every request.
		System.out.println(BASE_URL + relativeUrl + "  URL");

		return BASE_URL + relativeUrl;
	}

	/** A club reply read as cls; null when the body is empty or not JSON. */
	public static <T> T fromJson(String result, Class<T> cls)
	{
		try {
			// Gson returns null for null or empty input rather than throwing, and malformed JSON
			// raises JsonParseException, which is turned into null here.
			return new Gson().fromJson(result, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
