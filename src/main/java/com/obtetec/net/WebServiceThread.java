/*
 * Performs one HTTP or HTTPS request on its own thread and reports progress through IWebService
 * callbacks. run issues a GET when no body was set, and otherwise a POST with the form body made
 * by setJsonData. States are reported in the order INIT_URL, SET_DATA (POST only) and POST_DATA,
 * followed by the status code, the response text and DONE. Any exception goes to iwsError with the
 * last state reached. HTTPS requests use a static SSLContext installed by defaultTrustSslContext
 * and shared by every instance.
 */
package com.obtetec.net;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebServiceThread  extends Thread{

    public enum State {
        NULL,
        INIT_URL,
        SET_DATA,
        POST_DATA,
        STATUS_LINE,
        RETURN_DATA,
        DONE,
    };

    public interface IWebService {
        public void iwsEvent(WebServiceThread thread, State state);
        public void iwsStatusLine(WebServiceThread thread, int status);
        public void iwsReader(WebServiceThread thread, String data);
        public void iwsError(WebServiceThread thread, State lastEvent, Exception error);
    }

    private Object mRef;
    private IWebService mIWS;
    private String mUrl;
    private HttpEntity mData;
    private boolean mAbort;
    /**
     * Timeouts are in milliseconds and are read when run starts, so the setters must be called
     * before start().
     */
    public final int DEFAULT_CONNECTION_TIMEOUT = 5000;
    public final int DEFAULT_READ_TIMEOUT = 15000;
    private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private int mReadTimeout = DEFAULT_READ_TIMEOUT;

    public WebServiceThread(Object user, IWebService iws, String urlString) {
        mRef = user;
        mIWS = iws;
        mUrl = urlString;
        mAbort = false;
        mData = null;
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object.
     */
    public static JSONObject String2Json( String v ) {
        JSONObject j = null;
        try { j = new JSONObject(v); } catch (Exception e) {}
        return j;
    }

    public void setJsonData(String jsonValue) {
        List<NameValuePair> fields;
        fields = new ArrayList<>();
        fields.add(new BasicNameValuePair("json", jsonValue));
        try {
            // The value is form-encoded as a single field named json, and each "+" produced for a
            // space is turned back into a literal space. For example, {"a":"b c"} becomes
            // json=%7B%22a%22%3A%22b c%22%7D, while a real "+" stays %2B.
            String entityValue = URLEncodedUtils.format(fields, "UTF-8").replace("+", " ");
            StringEntity entity = new StringEntity(entityValue, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            mData = entity;
        } catch (Exception e) {
        }
    }

    public Object getUser() {
        return mRef;
    }

    public void setConnectionTimeout(int ms) {
        mConnectionTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        mReadTimeout = ms;
    }

    private void disableProxy(HttpClient client) {
        HttpHost proxy;
        // ConnRouteParams.NO_HOST as the default proxy tells the client to connect directly.
        proxy = new HttpHost(ConnRouteParams.NO_HOST);
        client.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);
    }

    @Override
    public void run() {
        State st = State.NULL;
        HttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, mConnectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, mReadTimeout);

        try {
            // Only a URL starting with lower-case "https:" selects the SSL client.
            HttpClient client = getHttpClient(mUrl.startsWith("https:"), httpParams);
            HttpResponse responseData;
            disableProxy(client);
            if (mData == null) {
                st = State.INIT_URL;
                HttpGet get = new HttpGet(mUrl);
                mIWS.iwsEvent(this, st);
                // POST_DATA is reported only after execute returns, for GET requests as well as
                // POST.
                st = State.POST_DATA;
                responseData = client.execute(get);
                mIWS.iwsEvent(this, st);
            } else {
                st = State.INIT_URL;
                HttpPost post = new HttpPost(mUrl);
                mIWS.iwsEvent(this, st);
                st = State.SET_DATA;
                post.setEntity(mData);
                mIWS.iwsEvent(this, st);
                st = State.POST_DATA;
                responseData = client.execute(post);
                mIWS.iwsEvent(this, st);
            }
            // Each state is stored in st before the step that might throw, so iwsError names the
            // step that failed.
            st = State.STATUS_LINE;
            int statusCode = responseData.getStatusLine().getStatusCode();
            mIWS.iwsStatusLine(this, statusCode);
            st = State.RETURN_DATA;
            HttpEntity resEntity = responseData.getEntity();
            // The whole body is read into one string before iwsReader is called; a null entity
            // makes EntityUtils throw, which is reported as an error in RETURN_DATA.
            String resString = EntityUtils.toString(resEntity);
            mIWS.iwsReader(this, resString);
            mIWS.iwsEvent(this, State.DONE);
        } catch (Exception e) {
            mIWS.iwsError(this, st, e);
        } finally {
            // mRef is cleared after the request, so getUser returns null once run has finished.
            mRef = null;
        }
    }

    public void abort() {
        mAbort = true;
    }

    private static SSLContext mSslContext = null;
    private static boolean mAllowAllHosts = false;

    private static HttpClient getHttpClient(boolean isHttps, HttpParams httpParams) throws Exception {
        return isHttps ? sslHttpClient(httpParams) : new DefaultHttpClient(httpParams);
    }

    public static void allowAllHosts(boolean onOff) {
        mAllowAllHosts = onOff;
    }

    private static HttpClient sslHttpClient(HttpParams httpParams) throws Exception {
        HttpClient client = new DefaultHttpClient(httpParams);
        // Without an installed context, the client keeps its default HTTPS scheme. With one, a
        // CustomSSLSocketFactory registered for port 443 uses it with browser-compatible hostname
        // checks, or accepts any hostname when allowAllHosts(true) was called.
        if (mSslContext != null) {
            CustomSSLSocketFactory sf = new CustomSSLSocketFactory(mSslContext, new BrowserCompatHostnameVerifier());
            if (mAllowAllHosts) sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            Scheme httpsScheme = new Scheme("https", sf, 443);
            client.getConnectionManager().getSchemeRegistry().register(httpsScheme);
        }
        return client;
    }

    public static void defaultTrustSslContext(String certFileName) throws Exception {
        InputStream certStream = new BufferedInputStream(new FileInputStream(certFileName));
        defaultTrustSslContext(certStream);
        certStream.close();
    }

    /**
     * Replaces the shared context for all later HTTPS requests from every instance; requests
     * already running keep the client they built.
     */
    public static void defaultTrustSslContext(InputStream inputStream) throws Exception {
        mSslContext = SslContextHelper.trustSslContext(inputStream);
    }
}
