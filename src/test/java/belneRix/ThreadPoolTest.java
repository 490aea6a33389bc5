/*
 * Runs 21 tasks on a three-worker pool, one of which throws. It checks that complete() returns
 * after all of them, that every worker then ends, and that only the failure is logged.
 */
package belneRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import xmCommon.WorkLog;

public class ThreadPoolTest
{
	@Test
	public void everyTaskRunsAndTheWorkersEnd() throws Exception
	{
		final List<String> logged = Collections.synchronizedList(new ArrayList<String>());
		// Overriding set_msg collects the log lines instead of printing them.
		WorkLog log = new WorkLog()
		{
			public void set_msg( String msg )
			{
				logged.add(msg);
			}
		};
		ThreadPool pool = new ThreadPool(3, log);
		List<Thread> workers = new ArrayList<Thread>();
		// Finds this pool's workers among all live threads through WorkerThread's owner field.
		for( Thread t : Thread.getAllStackTraces().keySet() )
			if( t instanceof WorkerThread && ((WorkerThread) t).owner == pool )
				workers.add(t);
		assertEquals(3, workers.size());

		AtomicInteger ran = new AtomicInteger();
		for( int ix = 0; ix < 20; ix++ )
			pool.assign(ran::incrementAndGet);
		pool.assign(() -> { throw new IllegalStateException("task failed"); });

		pool.complete();
		assertEquals(20, ran.get());

		for( Thread t : workers )
		{
			t.join(5000);
			assertFalse(t.isAlive());
		}
		assertEquals(logged.toString(), 1, logged.size());
		// Worker numbers run from 0 to 2, so exactly one digit follows the "TRHREAD" prefix.
		assertTrue(logged.get(0), logged.get(0).matches("TRHREAD \\d task failed"));
	}
}
