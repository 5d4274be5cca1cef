/*
 * Implements Apache HttpClient's retry hook. The client calls retryRequest after each failed
 * execution, and the answer depends on the attempt count, the exception type and whether the
 * request had already been sent. Any retry is preceded by a fixed pause.
 */
package com.android.function;

import org.apache.http.HttpRequest;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Retry policy for TwitterRestClient's shared HTTP client: up to maxRetries more tries, sleepMs
 * apart. Timeouts and SSL errors are not retried, and a POST that already reached the server is
 * not sent again.
 */
public class RetryHandler implements HttpRequestRetryHandler {
	private final int mMaxRetries;
	private final int mSleepMs;

	public RetryHandler(int maxRetries, int sleepMs) {
		mMaxRetries = maxRetries;
		mSleepMs = sleepMs;
	}

	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount counts the failed tries so far, so with maxRetries 3 the fourth failure
		// stops the retries.
		if (executionCount > mMaxRetries)
			return false;
		if (exception instanceof InterruptedIOException || exception instanceof SSLException)
			return false;

		Boolean sent = (Boolean) context.getAttribute(ExecutionContext.HTTP_REQ_SENT);
		boolean requestSent = sent != null && sent.booleanValue();
		boolean retry;
		// Connection-level failures are retried even after the request was sent. Any other
		// IOException is retried only if nothing reached the server.
		if (exception instanceof NoHttpResponseException || exception instanceof UnknownHostException
				|| exception instanceof SocketException) {
			retry = true;
		} else {
			retry = !requestSent;
		}

		if (retry && requestSent) {
			// only idempotent requests are sent twice
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			// A missing request attribute also blocks the resend. For example, a GET that failed
			// with SocketException after sending is retried, while a POST in the same case is not.
			retry = request != null && !"POST".equalsIgnoreCase(request.getRequestLine().getMethod());
		}

		if (retry) {
			try {
				Thread.sleep(mSleepMs);
			} catch (InterruptedException e) {
				// An interrupt during the pause cancels the retry.
				return false;
			}
		}
		return retry;
	}
}
