package com.obtetec.Util;

/**
 * extends from this class, implement run() method, override the callback:
 * error(TaskItem, Exception), done(TaskItem)
 */
public abstract class TaskItem {

	/**
	 * submit only accepts NULL and moves the item to IN_QUEUE. idle returns DONE or ERROR to NULL.
	 */
	public static enum State {
		NULL, IN_QUEUE, START, DONE, ERROR
	};

	public static interface ITask {
		public void evtTask(TaskItem me, TaskItem.State s, Object data);
	}

	/**
	 * Volatile because it is read and written from both the submitting thread and the worker
	 * thread.
	 */
	volatile public State mState = State.NULL;
	public volatile Exception mException;
	public ITask mITask;

	public void done(TaskItem me) {
		System.out.printf("done:%n");
	}

	public void error(TaskItem me, Exception ex) {
		System.out.printf("err: %s%n", ex);
	}

	public void close(TaskItem me) {
	}

	public TaskItem() {
	}

	/**
	 * set the callback listener
	 * 
	 * @param mITask
	 */
	public void setITask(ITask mITask) {
		this.mITask = mITask;
	}

	abstract public void run();

	/**
	 * Makes a finished item submittable again. NULL, IN_QUEUE and START are left unchanged.
	 */
	public void idle() {
		if (mState == State.DONE || mState == State.ERROR)
			mState = State.NULL;
	}

}
