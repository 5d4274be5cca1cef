/*
 * Keeps a TCP connection to one host and port alive on its own thread, reconnecting three seconds
 * after each loss until abort is called. Each attempt in connectAndRun replaces the previous
 * SocketWriter and socket, connects, and starts the writer on a separate thread. It then reads on
 * this thread, passing each chunk to the ITcpClient callback. Writes from any thread go through
 * the current writer, and abort closes the socket to unblock the reader and end the loop.
 */
package com.obtetec.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpClient extends Thread {
    private static final String TAG = "com.obtetec.net.TcpClient";

	/**
	 * Callbacks are invoked on the TcpClient thread, so no further data is read while one is
	 * running.
	 */
	public interface ITcpClient {
        public void evtTcpClientConnected(TcpClient tcpClient);
        public void evtTcpClientDisconnected(TcpClient tcpClient, boolean aborted);
        public void evtTcpClientReader(TcpClient tcpClient, byte[] data, int count);
	}

    private volatile Socket mSocket;
    private volatile SocketWriter mWriter;
    private volatile String mHost;
    private volatile int mPort;
    private volatile ITcpClient mITcpClient;
    private volatile boolean mAbort;
    private volatile boolean mStopped;

    public TcpClient(ITcpClient client, String hostname, int port) {
        mSocket = null;
        mWriter = null;
        mHost = hostname;
        mPort = port;
        mITcpClient = client;
        mAbort = false;
        mStopped = false;
    }

    /**
     * If no writer exists yet or the writer throws, the exception is printed and the data is
     * dropped; callers get no error.
     */
    private void write_(byte data[]) {
        try {
            mWriter.write(data);
        } catch (Exception e ) {
            System.out.printf("TcpClient: write_ %s%n", e.toString());
        }
    }

    /**
     * The array is copied, so later changes by the caller do not alter the bytes handed to the
     * writer.
     */
    public void write(byte[] data) {
        int count = data.length;
        byte[] dataCopy = new byte[count];
        System.arraycopy(data, 0, dataCopy, 0, count);
        write_(dataCopy);
    }

    public void write(byte[] data, int count) {
        // count is clamped to the array length, so write(buf, 100) with a 10-byte buf sends 10
        // bytes; a negative count throws NegativeArraySizeException.
        if (count > data.length) count = data.length;
        byte[] dataCopy = new byte[count];
        System.arraycopy(data, 0, dataCopy, 0, count);
        write_(dataCopy);
    }

    /**
     * An unsupported encoding is swallowed, and nothing is sent.
     */
    public void write(String msg, String encoding) {
        try {
            write_(msg.getBytes(encoding));
        } catch (Exception  e) {
        }
    }

    public void write(String msg) {
        write(msg, "UTF-8");
    }

    public boolean isConnected() {
        Socket socket = mSocket;
        return socket != null && socket.isConnected();
    }

    public boolean isStopped() {
        return mStopped;
    }

    private void connectAndRun() throws Exception {
        try {
            if (mWriter != null) mWriter.abort();
        } catch (Exception e) {
            System.out.printf("%s: mWriter.abort(): %s%n", TAG, e.toString());
        }
        // Each connection attempt gets a new SocketWriter, and the previous one is aborted first.
        mWriter = new SocketWriter();
        System.out.printf("TcpClient: new mWriter()%n");
        try {
            if (mSocket != null) mSocket.close();
        } catch (Exception e) {
            System.out.printf("%s: mSocket.close(): %s%n", TAG, e.toString());
        }
        System.out.printf("TcpClient: connectAndRun()%n");
        mSocket = new Socket();
        InputStream in;
        try {
            // Connect waits up to 20000 ms, and the writer thread starts only after the socket and
            // its input stream are ready.
            mSocket.connect(new InetSocketAddress(mHost, mPort), 20000);
            System.out.printf("TcpClient: connected%n");
            mWriter.setSocket(mSocket);
            System.out.printf("TcpClient: mWriter.setSocket()%n");
            in = mSocket.getInputStream();
            System.out.printf("TcpClient: getInputStream()%n");
            new Thread(mWriter).start();
            System.out.printf("TcpClient: Writer thread started%n");
        }  catch (Exception e) {
            StackTraceElement[] ele;
            ele = e.getStackTrace();
            // On failure, the file, method and line of the second stack frame are logged and the
            // method returns, so run sleeps and tries again.
            String callerClassName = ele[1].getFileName().split("\\.")[0];
            System.out.printf("[%s.%s.%d] %s%n",callerClassName, ele[1].getMethodName(), ele[1].getLineNumber(), e.toString());
            return;
        }
        byte b[] = new byte[1024];
        int n;
        try {
            // The same 1024-byte buffer is reused for every read, so a callback must copy the
            // first n bytes before returning. read returns -1 when the peer closes, which ends the
            // loop normally.
            while ((n = in.read(b)) >= 0) {
                if (mITcpClient != null) {
                    mITcpClient.evtTcpClientReader(this, b, n);
                }
            }
        } catch (IOException e) {
            System.out.printf("%s: read: %s%n", TAG, e.toString());
        }
        System.out.printf("TcpClient: quit reader loop%n");
    }

    @Override
    public void run() {
        try {
            // mAbort is checked only between attempts, so an abort during the 3000 ms sleep takes
            // effect once the sleep ends.
            while (!mAbort) {
                connectAndRun();
                System.out.printf("TcpClient: link broken, wait...%n");
                try {Thread.sleep(3000);} catch (Exception e) {};
                System.out.printf("TcpClient: link broken, done%n");
            }
            if (!this.mAbort) {
            	System.out.printf("%s: Server closed connection unexpectedly.%n", TAG);
            }
        } catch (IOException e) {
        	System.out.printf("%s: Unexpected I/O error: %s%n", TAG, e.toString());
        } catch (Exception e) {
            System.out.printf("%s: Exception error: %s%n", TAG, e.toString());
        } finally {
            // Cleanup runs once after the loop ends, and the disconnect callback receives mAbort
            // so it can tell a requested shutdown from an error exit.
            if (mWriter != null) try {
                mWriter.abort();
                mWriter = null;
            } catch (Exception e) {
            }
            if (this.mAbort) {
            	System.out.printf("%s: connection aborted, shutting down.", TAG);
            }
            try {
                mSocket.close();
                mSocket = null;
            } catch (Exception e) {
            }
            if (mITcpClient != null) {
                mITcpClient.evtTcpClientDisconnected(this, mAbort);
            }
        };
        // mStopped becomes true only after the disconnect callback has returned.
        mStopped = true;
    }

    /**
     * Shutting down and closing the socket makes a blocked read in connectAndRun fail or return,
     * so the reader loop ends and run sees mAbort. Each step's exception is ignored, including
     * when no socket exists yet.
     */
    public synchronized void abort() {
        mAbort = true;
        try {mSocket.shutdownOutput();} catch (Exception e) {}
        try {mSocket.shutdownInput();} catch (Exception e) {}
        try {mSocket.close();} catch (Exception e) {}
    }
}
