/*
 * A one-method interface that ServiceTask calls from onPostExecute with the task's result.
 */
package unnamed;

/** What a task of the later version's screens hands back on the main thread: its result, or null. */
public interface ResultCallback<T> {
	void onResult(T result);
}
