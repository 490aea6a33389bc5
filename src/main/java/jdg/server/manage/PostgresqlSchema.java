/*
 * Prepares PostgreSQL schemas for the registered databases. For each map entry, the schema named
 * in slot 0 is created if pg_namespace lacks it. Every schema script is then run with the
 * placeholder swapped for that name, each in its own committed transaction. MXG_PARTITION_CREATE
 * runs the stored function on a caller-owned connection and maps failures to negative codes.
 */
package jdg.server.manage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

import jdg.server.XmCommon;
import jdg.server.exception.ObjAlreadyExists;
import jdg.server.resources.sql.XmProcedure;
import jdg.server.resources.sql.XmSQLStrings;

/**
 * One schema a registered database on PostgreSQL.
 */
public class PostgresqlSchema {

	/**
	 * SQLSTATE PostgreSQL reports for a cancelled statement, including one stopped by
	 * statement_timeout.
	 */
	private static final String POSTGRESQL_SQLSTATE_QUERY_CANCELED = "57014";

	/**
	 * Creates the missing schemas, owned by user, and runs every schema script in each schema.
	 * Each script commits alone; already-exists errors stay silent.
	 * @return how many schemas were created
	 */
	public static int MXG_SCHEMA_INITIALIZE(Map<Integer, String[]> db_ids, String user) throws SQLException
	{
		int created = 0;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		try
		{
			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			// Prepared once and rebound for each schema name.
			pstmt = conn.prepareStatement("SELECT 1 FROM pg_namespace WHERE nspname = ?");

			Iterator<String[]> itr = db_ids.values().iterator();
			while( itr.hasNext() )
			{
				String schemaname = itr.next()[0];

				pstmt.setString(1, schemaname);
				ResultSet rs = pstmt.executeQuery();
				boolean exists = rs.next();
				rs.close();
				if( !exists )
				{
					// Identifiers cannot be JDBC bind parameters, so the schema and user names go
					// into the statement text.
					stmt.executeUpdate("CREATE SCHEMA " + schemaname + " AUTHORIZATION " + user);
					conn.commit();
					created++;
				}

				for( String[] script : XmProcedure.schema_scripts )
				{
					try
					{
						stmt.executeUpdate(script[1].replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname));
						conn.commit();
					}
					catch( SQLException e )
					{
						// After an error PostgreSQL refuses further statements in the same
						// transaction, so rolling back lets the next script run.
						conn.rollback();
						// A rerun on a prepared schema hits already-exists errors, which stay
						// silent; any other error prints the script's label, script[0], with the
						// schema name filled in.
						if( !ObjAlreadyExists.contains(e) )
							System.out.println(script[0].replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname)+" Error "+e.getMessage());
					}
				}
			}
		}
		finally
		{
			if( pstmt != null )
			{
				try { pstmt.close(); } catch (SQLException e) {}
			}
			if( stmt != null )
			{
				try { stmt.close(); } catch (SQLException e) {}
			}
			XmCommon.freeConnection(conn);
		}
		return created;
	}

	/**
	 * Calls mxg_partition_create for one schema.
	 * @return how many partitions it created; -9 on a query timeout, -1 on any other error
	 */
	public static int MXG_PARTITION_CREATE(Connection conn, String schemaname)
	{
		PreparedStatement pstmt = null;
		try
		{
			pstmt = conn.prepareStatement("SELECT mxg_partition_create(?)");
			pstmt.setString(1, schemaname);
			ResultSet rs = pstmt.executeQuery();
			// The function returns one row; its result set is closed along with the statement in
			// finally.
			rs.next();
			return rs.getInt(1);
		}
		catch( SQLException e )
		{
			if( POSTGRESQL_SQLSTATE_QUERY_CANCELED.equals(e.getSQLState()) )
				return -9;
			e.printStackTrace();
			return -1;
		}
		finally
		{
			if( pstmt != null )
			{
				try { pstmt.close(); } catch (SQLException e) {}
			}
		}
	}
}
