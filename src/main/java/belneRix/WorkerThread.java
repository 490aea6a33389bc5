package belneRix;

import xmCommon.WorkLog;

/**
 * 
 * Worker thread class<br>
 */
class WorkerThread extends Thread {
	private int index = -1;

	/**
	 * Checked only after each pass, so clearing it stops the worker after its current task and
	 * sleep.
	 */
	private boolean b_run_flag = false;

	/** log */
	private WorkLog msg = null;

	/**
	 * This is current working status. Value true is 'incuding job'. Value false
	 * is 'empty job'.
	 */
	public boolean busy;

	/** An owner class reference */
	public ThreadPool owner;

	/**
	 * Constructor
	 * 
	 * @param o
	 *            An object which has newed this thread.
	 */
	WorkerThread(ThreadPool o, int index, WorkLog msg) {
		owner = o;
		this.index = index;
		this.msg = msg;
		SetRunFlag(true);
	}

	/**
	 * run() function<br>
	 * <ul>
	 * <li>Assign job and start job.</li>
	 * </ul>
	 */
	public void run() {
		Runnable target = null;
		do {
			try {
				target = owner.getAssignment();
				if (target != null) {
					// Holds the task's lock while it runs.
					synchronized(target){
						try {
							target.run();
						}finally{
							// Runs in finally so the active count drops even when the task throws.
							owner.done.workerEnd();
						}
					}
				}
				// don't loop too fast
				try {
					sleep(ThreadPool.THREAD_SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				if (msg != null)
					msg.writeMsg(new StringBuilder("TRHREAD ").append(index)
							.toString(), e.getMessage());
				else
					System.out.println(new StringBuilder("[TRHEAD ").append(
									index).append("] ").append(e.getMessage())
									.toString());
				// Any exception, from the task or from getAssignment(), ends this worker after it
				// is logged.
				b_run_flag = false;
			}
		} while (b_run_flag);
	}

	public boolean getRunFlag() {
		return b_run_flag;
	}

	public void SetRunFlag(boolean run_flag) {
		this.b_run_flag = run_flag;
	}
}
