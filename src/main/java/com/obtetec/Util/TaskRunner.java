package com.obtetec.Util;

import com.obtetec.net.L;

import java.util.LinkedList;
import java.util.List;

/**
 * reschedule: if a task is under IN_QUEUE, then move it to the tail of current
 * queue and then wake up the worker(thread)
 * 
 * not run: mRun==false
 */
public class TaskRunner implements Runnable {
	private volatile boolean mRun = true;
	private List<TaskItem> mQueue = new LinkedList<TaskItem>();

	public TaskRunner() {
	}

	/**
	 * interface of adding a task, when a task added, the task will enter to the
	 * queue tail, and then wake up the worker(thread)
	 * 
	 * @param item
	 * @return true: operation completed, false: aborted
	 */
	public boolean submit(TaskItem item) {
		boolean sRet = false;

		// state check.
		if (item.mState != TaskItem.State.NULL) {
			L.msg("item.mState %s, not in NULL state%n", item.mState);
		} else {
			List<TaskItem> sQueue = mQueue;
			if (sQueue == null)
				return false;
			synchronized (sQueue) {
				// State and queue change together under the lock, so reschedule never sees
				// IN_QUEUE without the item being in the queue.
				item.mState = TaskItem.State.IN_QUEUE;
				sQueue.add(item);
				sQueue.notify();
				sRet = true;
			}
		}
		return sRet;
	}

	public boolean isEmpty() {
		boolean sRet = true;
		if (mQueue == null)
			sRet = true;
		else {
			synchronized (mQueue) {
				sRet = mQueue.isEmpty();
			}
		}
		return sRet;
	}

	/**
	 * re-schedule a task, no work in a task, the method run() may called twice
	 * or more
	 * 
	 * @param item
	 * @return true: operation completed, false: aborted
	 */
	public boolean reschedule(TaskItem item) {
		boolean sRet = true;
		if (item.mState == TaskItem.State.NULL)
			sRet = submit(item);
		else {
			List<TaskItem> sQueue = mQueue;
			if (sQueue == null)
				return false;
			synchronized (sQueue) {
				if (item.mState == TaskItem.State.IN_QUEUE) {
					// Remove then add moves the item to the tail without duplicating it.
					sQueue.remove(item);
					sQueue.add(item);
					sQueue.notify();
					return sRet;
				}
			}
			// Items in START, DONE or ERROR are not requeued.
			L.msg("item.mState %s, not NULL/IN_QUEUE%n", item.mState);
			sRet = false;
		}
		return sRet;
	}

	public void abort() {
		// The flag is cleared before notify, so the woken worker sees it and stops. A task already
		// running finishes first.
		mRun = false;
		List<TaskItem> sQueue = mQueue;
		if (sQueue == null)
			return;
		synchronized (sQueue) {
			sQueue.notify();
		}
	}

	public void run() {
		try {
			// An exception thrown by a task is logged and the loop goes on.
			while (mRun) {
				TaskItem item = null;

				synchronized (mQueue) {
					// Waiting in a loop guards against wakeups while the queue is still empty.
					while (mQueue.isEmpty())
						try {
							mQueue.wait();
							if (!mRun)
								break; // 中斷TasRunner
						} catch (InterruptedException e) {
							continue;
						} catch (Exception e) {
							continue;
						}

					if (!mRun)
						break;

					// The item is taken under the lock but run outside it, so submit and
					// reschedule are not blocked while a task runs.
					if (!mQueue.isEmpty())
						item = mQueue.remove(0);
				}

				// The runner sets no state after dequeuing. The item stays IN_QUEUE unless run()
				// changes it.
				if (item != null)
					try {
						item.run();
					} catch (Exception e) {
						L.msg("task %s failed: %s%n", item, e);
					}
			}
		} catch (Exception e) {
		}
		// 最後，把所有的 task 都移除，別再執行了
		mQueue.clear();
		// Pending tasks are dropped without running. isEmpty reports true from here on.
		mQueue = null;
	}
}
