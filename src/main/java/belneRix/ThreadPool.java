/*
 * A fixed set of WorkerThread instances starts in the constructor and polls this pool for queued
 * Runnable tasks. assign() counts each task in done before queuing it, and complete() blocks on
 * done, then clears every worker's run flag. assign and getAssignment share the pool's lock, so
 * the queue is never touched by two threads at once.
 */
package belneRix;

import java.util.LinkedList;

import xmCommon.WorkLog;

/**
 * 
 * Thread pool class<br>
 * Workers poll getAssignment() and sleep between polls.
 */
public class ThreadPool {

	/** pause of a worker between two polls (ms) */
	public static final long THREAD_SLEEP_TIME = 100;

	/** count of the assigned tasks not yet done */
	public Done done = new Done();

	/**
	 * One worker per slot; the slot's index is passed to the worker as its number.
	 */
	private WorkerThread[] threads = null;

	private LinkedList<Runnable> assignments = new LinkedList<Runnable>();

	public ThreadPool(int size, WorkLog msg) {
		threads = new WorkerThread[size];
		for (int ix = 0; ix < size; ix++) {
			threads[ix] = new WorkerThread(this, ix, msg);
			threads[ix].start();
		}
	}

	public synchronized void assign(Runnable r) {
		done.workerBegin();
		assignments.add(r);
	}

	/**
	 * The next task, or null when there is none.
	 */
	public synchronized Runnable getAssignment() {
		return assignments.poll();
	}

	/**
	 * Waits until every assigned task is done, then lets the workers end.
	 */
	public void complete() {
		done.waitDone();
		for (int ix = 0; ix < threads.length; ix++) {
			threads[ix].SetRunFlag(false);
		}
	}
}
