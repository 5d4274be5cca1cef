/*
 * Downloads a URL on its own thread and streams the bytes to an IDownloader callback. run walks
 * through the State steps in order and fires dwlEvent after each one succeeds. The first failure
 * goes to dwlError with the step that was in progress, and no further events follow. Timeouts must
 * be set before start() because run reads them once.
 */
package com.obtetec.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class DownloaderThread extends Thread{
	
	public enum State {
		NULL,
		INIT_URL,
		OPEN_CONNECTION,
		CONNECT,
		GET_CONTENT_LENGTH,
		INPUT_STREAM_READY,
		DISCONNECT
	} 

	public interface IDownloader {
		public void dwlEvent(DownloaderThread downloader, State state);
		public void dwlError(DownloaderThread downloader, State state, Exception e);
		/**
		 * data is the thread's shared buffer and the next read refills it, so its first len bytes
		 * must be used or copied before returning.
		 */
		public void dwlReader(DownloaderThread downloader, byte[] data, int len);
	}
	
	private Object mRef;
	private String mUrl;
	private boolean mIsHttp;
	private byte[] mData;
	private IDownloader mIDwl;
	private boolean mAbort;
	
	public final int DEFAULT_CONNECTION_TIMEOUT = 5000;
	public final int DEFAULT_READ_TIMEOUT = 5000;
	
	private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	private int mReadTimeout = DEFAULT_READ_TIMEOUT;

	public DownloaderThread(Object user, IDownloader idwl, String url, int bufLen) {
		mRef = user;
		mIDwl = idwl;
		mUrl = url;
		mData = new byte[bufLen];
		mAbort = false;
		// Also true for "https" URLs; it enables the HTTP status check in run.
		mIsHttp = (mUrl.startsWith("http")) ? (true): (false);
	}
	
	public Object getUser() {
		return mRef;
	}
	
	public void setConnectionTimeout(int in_out) {
		mConnectionTimeout = in_out;
	}
	
	public void setReadTimeout(int in_out) {
		mReadTimeout = in_out;
	}
	
	private URLConnection openConnection(URL url, boolean usesysproxy) throws IOException {
		URLConnection conn;
		if (usesysproxy) {
			conn = url.openConnection();
		}
		else {
			conn = url.openConnection(Proxy.NO_PROXY);
		}
		return conn;
	}
	
	public void run() {
		State st = State.NULL;
		URL url;
		InputStream stream = null;
		URLConnection urlConn;
		
		try {
			st = State.INIT_URL;
			url = new URL(mUrl);
			
			mIDwl.dwlEvent(this, st);
			
			st = State.OPEN_CONNECTION;
			// Always passes false, so the connection bypasses any system proxy.
			urlConn = openConnection(url, false);
			
			mIDwl.dwlEvent(this, st);
			
			urlConn.setConnectTimeout(mConnectionTimeout);
			urlConn.setReadTimeout(mReadTimeout);
			
			st = State.CONNECT;
			urlConn.connect();
			
			mIDwl.dwlEvent(this, st);
			
			if (mIsHttp) {
				HttpURLConnection hu = (HttpURLConnection)urlConn;
				int status = hu.getResponseCode();
				// Any status other than 200 is reported through dwlError while the state is still
				// CONNECT.
				if (status != HttpURLConnection.HTTP_OK) {
					throw new Exception("Invalid HTTP status "+status);
				}
			}
			
			st = State.GET_CONTENT_LENGTH;
			urlConn.getContentLength();
			
			mIDwl.dwlEvent(this, st);
	
			st = State.INPUT_STREAM_READY;
			stream = new BufferedInputStream(urlConn.getInputStream());
			
			mIDwl.dwlEvent(this, st);
			
			int lengthRead;
			
			while ((lengthRead = stream.read(mData)) != -1) {
				mIDwl.dwlReader(this, mData, lengthRead);
				
				// The flag is checked only between chunks. A blocked read is therefore bounded
				// only by the read timeout, and an aborted download still ends with the DISCONNECT
				// event.
				if (mAbort)
					break;	
			}
			
			st = State.DISCONNECT;
			stream.close();
			stream = null;
			
			mIDwl.dwlEvent(this, st);
			
		}
		catch(Exception e) {
			mIDwl.dwlError(this, st, e);
		}
		finally {
			if (stream != null) {
				try {stream.close();} catch(Exception f) {}
			}
		}
	}
	
	public void abort() {
		mAbort = true;
	}
}
