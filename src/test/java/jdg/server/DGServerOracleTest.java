/*
 * Runs DGServer.main in this JVM against the Oracle settings under stubs/oracle. It checks the
 * printed log and the stored CHANGED_PARTITION_DATE row. It then calls changedPartitionKey again
 * to see that the dropped procedure makes it print an Oracle error instead of finishing.
 */
package jdg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

import jdg.server.manage.PartitionManage;

/**
 * DGServer on Oracle, answered by the stand-in of stubs/ with the settings of stubs/oracle/conf.
 */
public class DGServerOracleTest
{
	/**
	 * Sends System.out and System.err into one buffer in print order, and restores both in finally
	 * even when the run throws.
	 */
	private static String capture( Runnable run )
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try
		{
			run.run();
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	public void oracleRunCreatesCallsAndDropsTheProcedures() throws Exception
	{
		// conf_path is a static field, so it has to be set before main runs.
		XmConfig.conf_path = "stubs/oracle";
		String run = capture(() -> DGServer.main(new String[0]));
		assertTrue(run, run.contains("Insert APM_WEN_ENV , ENV_KEY=CHANGED_PARTITION_DATE, VALUE="));
		assertTrue(run, run.contains("CREATE PARTITION. elapsed="));
		assertTrue(run, run.contains("MXG_CHANGED_PARTITION_KEY End."));
		assertTrue(run, run.contains("MXG_REBUILD_UNUSABLE_INDEXES. elapsed="));
		// println ends lines with the platform line separator, so this expects "\n" as the last
		// characters.
		assertTrue(run, run.endsWith("Finish.\n"));
		assertFalse(run, run.contains("Exception"));

		// Connects through the URL that XmCommon built from the same settings.
		try( Connection conn = DriverManager.getConnection(XmCommon.getConnUrl(), "dg", "dg") )
		{
			ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM apm_web_env WHERE env_key = 'CHANGED_PARTITION_DATE'");
			rs.next();
			assertEquals(1, rs.getInt(1));
		}

		// the dropped procedure is unknown now: the call fails as on Oracle, and is printed
		String again = capture(PartitionManage::changedPartitionKey);
		assertTrue(again, again.contains("java.sql.SQLException: ORA-06550: line 1, column 7:\nPLS-00201: identifier 'MXG_CHANGED_PARTITION_KEY' must be declared"));
		assertFalse(again, again.contains("End."));
	}
}
