/*
 * Prints each log message to standard output and mirrors it to a TcpClient at a configurable host
 * and port. The msg overloads build a "[File.method.line] " prefix from a stack frame and pass the
 * text to out, which also restarts the client once it has stopped. Changes to the shared client
 * are made while holding the class lock.
 */
package com.obtetec.net;

import java.util.Formatter;

/**
 * 封裝socket 输出：<br>
 * 1、直接输出到console<br>
 * 2、输出到指定的IP地址（client socket）
 *
 */

public final class L {
	
	private static volatile String mHost = "127.0.0.1";
	private static volatile int mPort = 12014;
	private static volatile TcpClient mTcpClient = null;
	
	public static void initConnectionParameter(String host, int port) {
		synchronized (L.class) {
			// A new client is started when none exists or when the host or port changed. Repeated
			// calls with the same target leave the running client alone.
			if (mHost.compareTo(host) != 0 || port != mPort || mTcpClient == null) {
				if (mTcpClient!= null) {
					if (mHost.compareTo(host) == 0 && port == mPort) return;
					mTcpClient.abort();
					mTcpClient = null;
				}
				mHost = host;
				mPort = port;
				mTcpClient = new TcpClient(null, mHost, mPort);
				System.out.printf("L: init %s:%d%n", mHost, mPort);
				mTcpClient.start();
			}
		}
	}
	
	public static void abortConnection() {
		synchronized (L.class) {
			if (mTcpClient != null) {
				try {mTcpClient.abort();} catch(Exception e) {}
				mTcpClient = null;
			}
		}
	}

	private static void out(String s) {
		System.out.print(s);
		
		// Read once into a local so a concurrent replacement cannot swap the client partway
		// through the call.
		TcpClient client = mTcpClient;
		if (client != null) {
			if (client.isStopped() == false) {
				client.write(s);
			}
			else {
				synchronized (L.class) {
					// Only the thread that still sees the stopped client replaces it. The message
					// that found it stopped goes only to the console.
					if (mTcpClient == client) {
						L.abortConnection();
						mTcpClient = new TcpClient(null, mHost, mPort);
						System.out.printf("L: out %s:%d%n", mHost, mPort);
						mTcpClient.start();
					}
				}
			}
		}
	}
	
	/**
	 * 以 cause 堆栈的第二帧作为位置前缀输出
	 */
	public static void msg(String t, Throwable cause) {
		StackTraceElement []stack = cause.getStackTrace();
		// Frame 1 is the caller of the method that created cause. The file name is cut at its
		// first dot, e.g. "Foo.java" becomes "Foo".
		String className = stack[1].getFileName().split("\\.")[0];
		L.out("["+className+"."+stack[1].getMethodName()+"."+stack[1].getLineNumber()+"] "+t+cause.toString()+"\n");
	}
	
	/**
	 * 以调用者的文件名、方法名和行号作为前缀输出
	 */
	public static void msg(String s) {
		// A fresh Throwable makes frame 0 this method and frame 1 its caller. Unlike the
		// two-argument form, no newline is appended.
		Throwable cause = new Throwable();
		StackTraceElement []stack = cause.getStackTrace();
		String className = stack[1].getFileName().split("\\.")[0];
		L.out("["+className+"."+stack[1].getMethodName()+"."+stack[1].getLineNumber()+"] "+s);
	}
	
	/**
	 * 以调用者的文件名、方法名和行号作为前缀，格式化输出
	 */
    public static void msg(String s, Object... o) {
    	Throwable cause = new Throwable();
		StackTraceElement []stack = cause.getStackTrace();
		String className = stack[1].getFileName().split("\\.")[0];
		Formatter m = new Formatter();
		m.format("[%s.%s.%d] ", className, stack[1].getMethodName(), stack[1].getLineNumber());
		m.format(s, o);
		L.out(m.toString());
		m.close();
    }
}
