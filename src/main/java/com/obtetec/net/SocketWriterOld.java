/*
 * Keeps outgoing byte arrays in a queue, and a worker thread writes them in order to the socket's
 * output stream. It uses the same write, closeAfterFlush and abort signalling as SocketWriter,
 * except that its queue field is not volatile.
 */
package com.obtetec.net;

import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;

/**
 * a cache for a socket which can be used when the socket isn't conected yet
 */
public class SocketWriterOld implements Runnable{
	
	private volatile OutputStream mOut;
	private List<byte[]> mQueue;
	private volatile boolean mRun;
	private volatile boolean mCloseOnEmpty;
	
	private volatile Socket mSocket;
	
	public SocketWriterOld(Socket s) {
		mQueue = new LinkedList<byte[]>();
		mRun = true;
		mSocket =  s;
		mCloseOnEmpty = false;
	}

	public SocketWriterOld() {
		mQueue = new LinkedList<byte[]>();
		mRun = true;
		mCloseOnEmpty = false;
	}
	
	public boolean setSocket(Socket s) {
		mSocket = s;
		return true;
	}
	
	public void write(byte []bar) {
		
		int barlen = bar.length;
		// Copies the bytes so the caller may reuse its array right after the call.
		byte []copybar = new byte[barlen];
		System.arraycopy(bar, 0, copybar, 0, barlen);
		
		if (mQueue != null) {
			synchronized(mQueue) {
				mQueue.add(copybar);			
				mQueue.notify();
			}
		}
	}
	
	public void closeAfterFlush() {
		mCloseOnEmpty = true;

		if (mQueue != null) {
			synchronized(mQueue) {
				mQueue.notify();
			}
		}
	}
	
	public void abort() {
		mRun = false;

		if (mQueue != null) {
			synchronized(mQueue) {
				mQueue.notify();
			}
		}
	}

	@Override
	public void run() {
			try {
				mOut = mSocket.getOutputStream(); 
				
				while (mRun){
			    	while (mQueue.isEmpty()) {
			    		try {
			    			// Once flush-then-close is requested and nothing remains, the loop
			    			// ends and the socket is closed below.
			    			if (mCloseOnEmpty){
			        			mRun = false;
			        			break;
			    			}
			    			synchronized(mQueue) {
			    				// The wait is skipped if an entry, an abort or a close request
			    				// arrived since the outer check.
			    				if (mQueue.isEmpty() && mRun && !mCloseOnEmpty) mQueue.wait();
			    			}
			    			if (mRun == false) break;
			    		}
			    		catch(InterruptedException e) {}
			    		catch(Exception e) {}
			    	}
			    	
			    	// With mRun cleared by abort, queued arrays stay unsent and are cleared below.
			    	if (mRun && !mQueue.isEmpty()) {
						byte []bar = null;
						
						synchronized(mQueue) {
			    			bar = mQueue.remove(0);
						}
						
						if (bar != null) {
							mOut.write(bar);	  
						}

			    	}
			    	else {
			    		break;
			    	}
			    }
			}
			catch(Exception e){}
			
			synchronized(mQueue) {
				try {mQueue.clear();}catch(Exception e){}
			}
			
			// After abort or a write failure, the socket stays open unless closeAfterFlush was
			// also called.
			if (mCloseOnEmpty) {
				try {mSocket.close();}catch(Exception e){}
			}
			
			// Nulling the queue makes later write calls drop their data.
			mQueue = null;
			mSocket = null;
		}
}
