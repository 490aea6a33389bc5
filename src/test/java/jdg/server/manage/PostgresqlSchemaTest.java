/*
 * Each test gets a fresh database with settings loaded, SQL scripts read, procedures created and
 * one registered database, 3 with schema mxg_a, which the setup creates. The tests then call
 * MXG_SCHEMA_INITIALIZE again, and call MXG_PARTITION_CREATE under a lock, after a timeout and for
 * an unknown schema.
 */
package jdg.server.manage;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jdg.server.DGServer;
import jdg.server.TestDatabase;
import jdg.server.XmCommon;
import jdg.server.XmConfig;
import jdg.server.resources.sql.XmSQLStrings;

public class PostgresqlSchemaTest
{
	private static final String DB = "dg_test_schema";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Map<Integer, String[]> db_ids = new HashMap<Integer, String[]>();

	@Before
	public void initialize() throws Exception
	{
		TestDatabase.create(DB);
		TestDatabase.settings(tmp.getRoot(), TestDatabase.plain("postgres", DB));
		XmConfig.setConfData(tmp.getRoot().getPath());
		// load picks its scripts by database_type, so the settings must be loaded first.
		XmSQLStrings.load();
		DGServer.createProcedure();
		try( Connection conn = TestDatabase.connect(DB); Statement stmt = conn.createStatement() )
		{
			stmt.execute("INSERT INTO apm_db_info VALUES (3, 'mxg_a', 30)");
		}
		db_ids.put(3, new String[] { "mxg_a", "30" });
		assertEquals(1, PostgresqlSchema.MXG_SCHEMA_INITIALIZE(db_ids, "postgres"));
	}

	@After
	public void dropDatabase() throws Exception
	{
		TestDatabase.drop(DB);
	}

	@Test
	public void existingSchemaIsNotCreatedAgain() throws Exception
	{
		assertEquals(0, PostgresqlSchema.MXG_SCHEMA_INITIALIZE(db_ids, "postgres"));
	}

	@Test
	public void timeoutGivesMinusNineAndOtherErrorsMinusOne() throws Exception
	{
		// lock holds an open transaction with an exclusive lock on the table. conn's 500 ms
		// statement_timeout cancels the function while it waits for that lock.
		try( Connection lock = TestDatabase.connect(DB); Connection conn = XmCommon.getConnection(); Statement stmt = lock.createStatement() )
		{
			lock.setAutoCommit(false);
			stmt.execute("LOCK TABLE mxg_a.apm_db_stat IN ACCESS EXCLUSIVE MODE");
			// Autocommit keeps each call in its own transaction, so the cancelled call leaves no
			// aborted transaction behind for the next one.
			conn.setAutoCommit(true);
			conn.createStatement().execute("SET statement_timeout = 500");

			assertEquals(-9, PostgresqlSchema.MXG_PARTITION_CREATE(conn, "mxg_a"));
			lock.rollback();
			// With the lock released, two partitions are created, and the following call finds
			// them already present.
			assertEquals(2, PostgresqlSchema.MXG_PARTITION_CREATE(conn, "mxg_a"));
			assertEquals(0, PostgresqlSchema.MXG_PARTITION_CREATE(conn, "mxg_a"));
			// not registered in apm_db_info
			assertEquals(-1, PostgresqlSchema.MXG_PARTITION_CREATE(conn, "mxg_b"));
		}
	}
}
