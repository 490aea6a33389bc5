/*
 * Starts DGServer as a separate JVM on a fresh PostgreSQL database seeded with two registered
 * databases, one of which already has a schema and old rows. It checks the exit status, the log,
 * the stored setting, the rewritten keys, the new partitions and that no triggers remain. A second
 * start must find nothing to do. Any database type other than PostgreSQL must end with status 1.
 */
package jdg.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdg.server.manage.PartitionManage;

public class DGServerTest
{
	private static final String DB = "dg_test_server";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Exit status of the child from the last start(), read after start() returns.
	 */
	private int status;

	/**
	 * Starts DGServer as the README does, in the given folder, and returns what it printed.
	 */
	private String start( File folder ) throws Exception
	{
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), DGServer.class.getName())
			.directory(folder).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		status = p.waitFor();
		return out;
	}

	private long count( Statement stmt, String sql ) throws Exception
	{
		try( ResultSet rs = stmt.executeQuery(sql) )
		{
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void dropDatabase() throws Exception
	{
		TestDatabase.drop(DB);
	}

	@Test
	public void postgresRunPreparesEverySchemaAndRerunCreatesNothing() throws Exception
	{
		TestDatabase.create(DB);
		try( Connection conn = TestDatabase.connect(DB); Statement stmt = conn.createStatement() )
		{
			// Database 7 gets schema mxg_old with a table holding two six-digit keys and one
			// nine-digit key; database 8's schema, mxg_new, does not exist yet.
			stmt.execute("INSERT INTO apm_db_info VALUES (7, 'mxg_old', 70), (8, 'mxg_new', 80);"
				+ "CREATE SCHEMA mxg_old; CREATE TABLE mxg_old.apm_db_stat (part_key bigint, db_id integer, value numeric);"
				+ "INSERT INTO mxg_old.apm_db_stat VALUES (251201, 7, 1), (251202, 7, 2), (251202007, 7, 3)");
		}
		File folder = TestDatabase.settings(tmp.getRoot(), TestDatabase.plain("postgres", DB));

		String out = start(folder);
		assertEquals(out, 0, status);
		// Only mxg_new had to be created.
		assertTrue(out, out.contains("initialize schema (1)"));
		assertTrue(out, out.contains("CHANGED OLD_PART_KEY mxg_old End."));
		assertTrue(out, out.contains("DROP TRIGGER mxg_new End."));
		assertTrue(out, out.endsWith("Finish.\n"));
		assertFalse(out, out.contains("Exception"));

		try( Connection conn = TestDatabase.connect(DB); Statement stmt = conn.createStatement() )
		{
			assertEquals(1, count(stmt, "SELECT count(*) FROM apm_web_env WHERE env_key = 'CHANGED_PARTITION_DATE' AND value = current_date::text"));
			// Old keys gain db_id 7 as three trailing digits: 251201 becomes 251201007, and 251202
			// joins the row already at 251202007, which gives a count of 2.
			assertEquals(0, count(stmt, "SELECT count(*) FROM mxg_old.apm_db_stat WHERE part_key < 1000000"));
			assertEquals(1, count(stmt, "SELECT count(*) FROM mxg_old.apm_db_stat WHERE part_key = 251201007"));
			assertEquals(2, count(stmt, "SELECT count(*) FROM mxg_old.apm_db_stat WHERE part_key = 251202007"));
			long key = PartitionManage.getPartitionKey532(System.currentTimeMillis(), 8);
			// The current partition of mxg_new is named from the same key the server computes for
			// the current time and db_id 8.
			assertEquals(1, count(stmt, "SELECT count(*) FROM pg_tables WHERE schemaname = 'mxg_new' AND tablename = 'apm_db_stat_p" + key + "'"));
			assertEquals(4, count(stmt, "SELECT count(*) FROM pg_tables WHERE tablename LIKE 'apm_db_stat_p%'"));
			// No user-defined trigger may be left anywhere in the database.
			assertEquals(0, count(stmt, "SELECT count(*) FROM pg_trigger WHERE NOT tgisinternal"));
		}

		out = start(folder);
		assertEquals(out, 0, status);
		assertTrue(out, out.contains("initialize schema (0)"));
		// Both schemas already have their partitions, so the rerun creates none.
		assertTrue(out, out.contains("Success=0, Timeout=0, Already=2"));
		assertTrue(out, out.endsWith("Finish.\n"));
	}

	@Test
	public void anyOtherDatabaseTypeEndsWithStatusOne() throws Exception
	{
		String out = start(TestDatabase.settings(tmp.getRoot(), TestDatabase.plain("mysql", DB)));
		assertEquals(out, 1, status);
		assertFalse(out, out.contains("Finish."));
	}
}
