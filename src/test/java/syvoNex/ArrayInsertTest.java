/*
 * Checks ArrayInsert.insertArrayVriables on a PostgreSQL and an Oracle connection. insert creates
 * dg_array, inserts a full row, an all-null row and a short row through it, and reads them back in
 * a fixed order. The two tests differ in the database and in what an inserted null object reads
 * back as. The PostgreSQL test also adds a row that cannot bind. Every insertArrayVriables call is
 * expected to return the number of rows written.
 */
package syvoNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import jdg.server.TestDatabase;
import pellaVex.ConnectionDB;
import pellaVex.ConnectionOracleDB;
import pellaVex.ConnectionPostgresqlDB;
import xmCommon.WorkLog;

public class ArrayInsertTest
{
	/**
	 * 2100 characters fits column s (VARCHAR(4000)), so the whole text must come back unchanged.
	 */
	private static final String LONG_TEXT = String.join("", Collections.nCopies(2100, "x"));
	/**
	 * A fixed instant in milliseconds, so the round trip can be compared exactly through getTime.
	 */
	private static final Date TIME = new Date(1765800000000L);

	/**
	 * Inserts a full row, a row of nulls and a short row, and checks what the table holds.
	 * @return what insertArrayVriables returned
	 */
	private int insert( ConnectionDB db, String emptyObject ) throws Exception
	{
		db.setWorkLog(new WorkLog());
		db.connect();
		db.executeDMLSQL("CREATE TABLE dg_array (s VARCHAR(4000), t TIMESTAMP, i INTEGER, l BIGINT, o VARCHAR(40))");
		db.commit();

		List<Object> rows = new ArrayList<Object>();
		rows.add(new ArrayList<Object>(Arrays.asList(LONG_TEXT, TIME, 7, 70000000000L, "object")));
		rows.add(new ArrayList<Object>(Arrays.asList(null, null, null, null, null)));
		rows.add(new ArrayList<Object>(Arrays.asList("short", TIME, 8, 5L, "o")));
		List<Object> types = Arrays.asList((Object) Integer.valueOf(ArrayInsert.FIELD_TYPE_STRING), Integer.valueOf(ArrayInsert.FIELD_TYPE_TIMESTAMP),
			Integer.valueOf(ArrayInsert.FIELD_TYPE_INT), Integer.valueOf(ArrayInsert.FIELD_TYPE_LONG), Integer.valueOf(ArrayInsert.FIELD_TYPE_OBJECT));

		int count = ArrayInsert.insertArrayVriables(db, "dg_array", rows, Arrays.asList((Object) "s", "t", "i", "l", "o"), types, new WorkLog());
		// insertArrayVriables is expected to consume the row list it is given, leaving it empty.
		assertTrue(rows.isEmpty());

		// Ordering by i with NULLS LAST puts i=7 (the long row) first, i=8 (the short row) second
		// and the all-null row last, which is the order the checks below follow.
		db.select("SELECT s, t, i, l, o FROM dg_array ORDER BY i NULLS LAST", null);
		ResultSet rs = db.getResultSet();
		assertTrue(rs.next());
		assertEquals(LONG_TEXT, rs.getString(1));
		assertEquals(TIME.getTime(), rs.getTimestamp(2).getTime());
		assertEquals(70000000000L, rs.getLong(4));
		assertEquals("object", rs.getString(5));
		assertTrue(rs.next());
		assertEquals("short", rs.getString(1));
		assertTrue(rs.next());
		assertNull(rs.getString(1));
		assertNull(rs.getTimestamp(2));
		assertNull(rs.getObject(3));
		assertNull(rs.getObject(4));
		// a null object goes as an empty string
		assertEquals(emptyObject, rs.getString(5));
		assertTrue(!rs.next());
		db.close();
		return count;
	}

	@Test
	public void postgresqlInsertsEveryRow() throws Exception
	{
		TestDatabase.create("dg_test_array");
		try
		{
			// each row runs at once there, and each is counted
			ConnectionDB db = new ConnectionPostgresqlDB("127.0.0.1", "5432", "dg_test_array", "postgres", "postgres");
			// All three rows are expected to be counted, and a null object is expected to read
			// back as "".
			assertEquals(3, insert(db, ""));

			// a row whose value does not bind is left out, not written with the previous row's value
			db.connect();
			List<Object> rows = new ArrayList<Object>();
			rows.add(new ArrayList<Object>(Arrays.asList(1)));
			// A plain Object cannot be bound to the INTEGER column, so only the first of these two
			// rows should be written.
			rows.add(new ArrayList<Object>(Arrays.asList(new Object())));
			assertEquals(1, ArrayInsert.insertArrayVriables(db, "dg_array", rows, Arrays.asList((Object) "i"),
				Arrays.asList((Object) Integer.valueOf(ArrayInsert.FIELD_TYPE_INT)), new WorkLog()));
			// The count of rows with i = 1 must be 1, the one from the row above; 2 would mean the
			// failed row was written with the previous row's value.
			db.select("SELECT count(*) FROM dg_array WHERE i = 1", null);
			db.getResultSet().next();
			assertEquals(1, db.getResultSet().getInt(1));
			db.close();
		}
		finally
		{
			// Dropped in finally, so a failed assertion still removes the test database.
			TestDatabase.drop("dg_test_array");
		}
	}

	@Test
	public void oracleBatchesEveryRowOnTheStandIn() throws Exception
	{
		// For Oracle the null object is expected to read back as null rather than as an empty
		// string.
		assertEquals(3, insert(new ConnectionOracleDB("127.0.0.1", "1521", "ARRAYTEST", "dg", "dg"), null));
	}
}
