/*
 * Drives each ConnectionDB wrapper through one sequence: table creation, batched insert, update,
 * bound select, count query and close. Only the expected batch count and version form vary between
 * wrappers. It then checks each wrapper's codes for a stopped database.
 */
package pellaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.firebirdsql.management.FBManager;
import org.junit.Test;

import jdg.server.TestDatabase;
import xmCommon.WorkLog;

/**
 * Each wrapper as a caller runs it: PostgreSQL and Firebird on their servers, the others on the
 * stand-in of stubs/.
 */
public class ConnectionDBTest
{
	/**
	 * Creates a table, batches three rows, updates, selects one bound row and closes.
	 * @return the version the wrapper reports
	 */
	private String exercise( ConnectionDB db, int batched ) throws SQLException
	{
		db.setWorkLog(new WorkLog());
		db.connect();
		db.executeDMLSQL("CREATE TABLE dg_item (id INTEGER, name VARCHAR(40))");
		db.commit();

		db.setSQL("INSERT INTO dg_item (id, name) VALUES (?, ?)");
		// On wrappers that queue rows, three rows stay below the batch size of 10, so all of them
		// wait for sendBatch.
		db.setExecuteBatch(10);
		for( int ix = 1; ix <= 3; ix++ )
		{
			// Bind positions are 1-based, as in JDBC.
			db.addBindVariable(1, ix);
			db.addBindVariable(2, "item" + ix);
			db.addBatch();
		}
		// PostgreSQL expects 0 rows here and the other wrappers 3.
		assertEquals(batched, db.sendBatch());
		db.commit();
		// Kept so the test can check that the next setSQL closes it.
		PreparedStatement insert = db.pstmt;

		db.setSQL("UPDATE dg_item SET name = ? WHERE id = ?");
		// the statement it replaces is closed
		assertTrue(insert.isClosed());
		db.addBindVariable(1, "changed");
		db.addBindVariable(2, 2);
		assertEquals(1, db.executeUpdate());
		db.commit();

		db.setSQL("SELECT name FROM dg_item WHERE id = ?");
		db.addBindVariable(1, 2);
		ResultSet rs = db.executeQuery();
		assertTrue(rs.next());
		assertEquals("changed", rs.getString(1));

		// select with null as its second argument keeps its result set, which is read back through
		// getResultSet.
		db.select("SELECT count(*) FROM dg_item", null);
		db.getResultSet().next();
		assertEquals(3, db.getResultSet().getInt(1));

		String version = db.getDBVersion();
		assertFalse(db.isClosed());
		db.close();
		assertFalse(db.isConnected());
		assertTrue(db.isClosed());
		return version;
	}

	@Test
	public void postgresql() throws Exception
	{
		TestDatabase.create("dg_test_conn");
		try
		{
			// addBatch runs each row at once, so nothing is left to send
			ConnectionDB db = new ConnectionPostgresqlDB("127.0.0.1", "5432", "dg_test_conn", "postgres", "postgres");
			String version = exercise(db, 0);
			// "15.20 (Debian ...)" is cut at the first blank
			assertTrue(version, version.matches("\\d+\\.\\d+"));

			// a commit that fails reaches the caller
			db.connect();
			// A deferred unique constraint lets the duplicate insert pass and fails only at
			// commit.
			db.executeDMLSQL("CREATE TABLE dg_once (id INTEGER UNIQUE DEFERRABLE INITIALLY DEFERRED)");
			db.commit();
			db.executeUpdate("INSERT INTO dg_once VALUES (1), (1)");
			assertThrows(SQLException.class, db::commit);
			db.close();
		}
		finally
		{
			TestDatabase.drop("dg_test_conn");
		}
	}

	@Test
	public void firebird() throws Exception
	{
		// The SYSDBA password file holds ISC_PASSWORD in quotes, which are stripped below.
		Properties sysdba = new Properties();
		try( FileInputStream in = new FileInputStream("/etc/firebird/3.0/SYSDBA.password") )
		{
			sysdba.load(in);
		}
		String password = sysdba.getProperty("ISC_PASSWORD").replace("\"", "");
		String file = "/var/lib/firebird/3.0/data/dg_test_conn.fdb";

		FBManager manager = new FBManager();
		manager.setServer("127.0.0.1");
		manager.setPort(3050);
		// The database is created with dialect 1 and replaces any file already at that path.
		manager.setDialect(1);
		manager.start();
		manager.setForceCreate(true);
		manager.createDatabase(file, "SYSDBA", password);
		try
		{
			ConnectionLiteDBFireBird db = new ConnectionLiteDBFireBird();
			db.setDBFileName(file);
			db.setConnectionURL("127.0.0.1", "3050", "dg", "SYSDBA", password);
			String version = exercise(db, 3);
			// "LI-V3.0.11.33637" is 16 characters, short enough to stay whole
			assertTrue(version, version.matches("..-V3\\.[\\d.]+"));
		}
		finally
		{
			// The database is dropped and the manager stopped even when the exercise fails.
			manager.dropDatabase(file, "SYSDBA", password);
			manager.stop();
		}
	}

	@Test
	public void oracleOnTheStandIn() throws Exception
	{
		// Oracle update batching queues the rows until sendBatch
		assertEquals("2.3.232", exercise(new ConnectionOracleDB("127.0.0.1", "1521", "CONNTEST", "dg", "dg"), 3));
	}

	@Test
	public void db2OnTheStandIn() throws Exception
	{
		ConnectionDB2 db = new ConnectionDB2();
		db.setConnectionURL("127.0.0.1", "50000", "CONNTEST", "dg", "dg");
		exercise(db, 3);
	}

	@Test
	public void sqlServerCeOnTheStandIn() throws Exception
	{
		ConnectionLiteDBSSCE db = new ConnectionLiteDBSSCE();
		db.setConnectionURL("127.0.0.1", "0", "conntest", "dg", "dg");
		exercise(db, 3);
	}

	@Test(expected = SQLException.class)
	public void connectNeedsEveryInput() throws Exception
	{
		// An empty password makes connect throw SQLException.
		new ConnectionPostgresqlDB("127.0.0.1", "5432", "postgres", "postgres", "").connect();
	}

	@Test
	public void stoppedDatabaseCodes()
	{
		ConnectionOracleDB oracle = new ConnectionOracleDB();
		// Oracle counts vendor codes 1033, -17002 and 17410 as a stopped database but not 942, and
		// a null exception gives false.
		assertTrue(oracle.isStoppedDB(new SQLException("ORA-01033", "99999", 1033)));
		assertTrue(oracle.isStoppedDB(new SQLException("IO Error", "08006", -17002)));
		assertTrue(oracle.isStoppedDB(new SQLException("No more data", null, 17410)));
		assertFalse(oracle.isStoppedDB(new SQLException("ORA-00942", "42000", 942)));
		assertFalse(oracle.isStoppedDB(null));

		ConnectionDB2 db2 = new ConnectionDB2();
		// DB2 matches -4499 with 08001 but not -204 with 42704.
		assertTrue(db2.isStoppedDB(new SQLException("", "08001", -4499)));
		assertFalse(db2.isStoppedDB(new SQLException("", "42704", -204)));

		// The PostgreSQL wrapper does not count 57P01 as a stopped database.
		assertFalse(new ConnectionPostgresqlDB().isStoppedDB(new SQLException("", "57P01", 0)));
	}
}
