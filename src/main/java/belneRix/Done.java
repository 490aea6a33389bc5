package belneRix;

/**
 * 
 * Common Thread Class<br>
 * 
 */
public class Done {

	/**
	 * Number of active threads
	 */
	private int _activeThreads = 0;

	/**
	 * thread start<br>
	 * (false -> run true)
	 */
	private boolean _started = false;

	/**
	 * waitDone() function
	 * <ul>
	 * <li>If thread being run exist, it wait.
	 * </ul>
	 */
	public synchronized void waitDone() {
		try {
			// Re-checks the count after every wake-up, because a notify may come before the count
			// reaches zero. An interrupt ends the wait silently.
			while (_activeThreads > 0) {
				wait();
			}
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * waitBegin() function
	 * <ul>
	 * <li>Until a thread has started, it wait.
	 * </ul>
	 */
	public synchronized void waitBegin() {
		try {
			while (!_started) {
				wait();
			}
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * workerBegin() function
	 * <ul>
	 * <li>set the status and start flag, and notify.
	 * </ul>
	 */
	public synchronized void workerBegin() {
		_activeThreads++;
		_started = true;
		notify();
	}

	/**
	 * workerEnd() function
	 * <ul>
	 * <li>set the status and notify.
	 * </ul>
	 */
	public synchronized void workerEnd() {
		_activeThreads--;
		notify();
	}

	/**
	 * reset() function<br>
	 * Thread status set to 0
	 */
	public synchronized void reset() {
		// Only the count is cleared; _started stays as it was.
		_activeThreads = 0;
	}
}
