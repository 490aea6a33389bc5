/*
 * Reads apm_db_info rows through one helper that opens a pooled connection, stores each row as
 * db_id mapped to {schema_name, obj_db_id}, and releases everything in finally. The two public
 * methods differ only in the query and in whether errors are printed or thrown.
 */
package jdg.server.resources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jdg.server.DGServer;
import jdg.server.XmCommon;
import jdg.server.resources.sql.XmSQL;

/**
 * Loads the registered databases from the repository into db_id -> {schema_name, obj_db_id}.
 */
public class XmLoadData
{
	/**
	 * pg_namespace is PostgreSQL's schema catalog, so this selects registered databases that have
	 * no schema yet.
	 */
	private static final String QRY_SELECT_DB_INITIALIZE_LIST =
		"SELECT db_id, schema_name, obj_db_id FROM apm_db_info\n" +
		"WHERE NOT EXISTS ( SELECT 1 FROM pg_namespace WHERE nspname = schema_name )";

	/**
	 * The registered databases whose schema exists already. An SQL error is printed.
	 */
	public static void loadDBList()
	{
		// The shared map is replaced before loading, so after an error it holds only the rows read
		// up to that point.
		DGServer.db_ids = new ConcurrentHashMap<Integer, String[]>();
		try {
			load(XmSQL.getQry_select_db_info_list(), DGServer.db_ids);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the registered databases whose schema does not exist yet.
	 */
	public static void loadDBInitializeList(Map<Integer, String[]> db_ids) throws SQLException
	{
		load(QRY_SELECT_DB_INITIALIZE_LIST, db_ids);
	}

	private static void load(String sql, Map<Integer, String[]> db_ids) throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// A repeated db_id keeps the last row's values.
				db_ids.put(rs.getInt(1), new String[] { rs.getString(2), rs.getString(3) });
			}
		} finally {
			if (rs != null) {
				try { rs.close(); } catch (SQLException e) {}
			}
			if (stmt != null) {
				try { stmt.close(); } catch (SQLException e) {}
			}
			XmCommon.freeConnection(conn);
		}
	}
}
