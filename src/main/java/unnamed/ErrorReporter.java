/*
 * Writes a throwable with its stack trace to the log at warning level, tagged ErrorReporter.
 */
package unnamed;

import android.util.Log;

/** Reports an error that the screen goes on without: to the log. */
public final class ErrorReporter {
	private ErrorReporter() {
	}

	public static void report(Throwable e) {
		Log.w("ErrorReporter", e);
	}
}
