package pellaVex;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Iterator;

public class ConnectionPostgresqlDB extends ConnectionDB {

	/** Driver Name */
	static {
		try {
			// Registers the driver when this class is first loaded; a missing driver is only
			// printed, not thrown.
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Constructor */
	public ConnectionPostgresqlDB(String ip, String listener_port,
			String db_alias, String db_user, String db_passwd) {
		setConnectionURL(ip, listener_port, db_alias, db_user, db_passwd);
	}

	public ConnectionPostgresqlDB() {
	}

	/**
	 * setConnectionURL() function
	 * 
	 * @see pellaVex.ConnectionDB#setConnectionURL(String, String, String,
	 *      String , String)
	 */
	public void setConnectionURL(String ip, String listener_port,
			String db_alias, String db_user, String db_passwd) {
		super.setConnectionURL(ip, listener_port, db_alias, db_user, db_passwd);
		conn_url = new StringBuilder("jdbc:postgresql://").append(ip).append(
				":").append(listener_port).append("/").append(db_alias)
				.toString();
	}

	/**
	 * finalize() function
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * addBatch() function (It binds the parameters and executes the update
	 * right away.)
	 * 
	 * @throws SQLException
	 */
	public void addBatch() throws SQLException {
		// Without a prepared statement or a parameter map, nothing is bound or executed.
		if (pstmt == null)
			return;
		if (params == null)
			return;
		Integer key = null;
		Iterator it = params.keySet().iterator();
		while (it.hasNext()) {
			key = (Integer) it.next();
			Object param = params.get(key);
			if (param == null) {
				// A null value is bound as an empty string, not as SQL NULL.
				pstmt.setObject(key, "");
				continue;
			}

			if (param instanceof String) {
				StringReader sr = new StringReader((String) param);
				// Strings are bound as character streams whose length is their char count.
				pstmt.setCharacterStream(key, sr, ((String) param).length());
				continue;
			}

			pstmt.setObject(key, param);
		}

		pstmt.executeUpdate();
	}

	/**
	 * executeBatch() function (It request to DB.)
	 * 
	 * @return int(result count)
	 */
	public int executeBatch() throws SQLException {
		if (pstmt != null) {
			int ret = 0;
			// The per-statement counts are summed; for example, {1, 3, 0} returns 4.
			int[] result = pstmt.executeBatch();
			int len= result.length;
			for (int ix = 0; ix < len; ix++) {
				ret += result[ix];
			}
			return ret;
		}
		return 0;
	}

	/**
	 * setExecuteBatch() function (does nothing here.)
	 * 
	 * @see pellaVex.ConnectionDB#setExecuteBatch(int)
	 */
	public void setExecuteBatch(int size) throws SQLException {

	}

	/**
	 * setQueryTimeout() function (does nothing here.)
	 */
	public void setQueryTimeout(int seconds) throws SQLException {

	}

	/**
	 * setDefaultRowPrefetch() function (does nothing here.)
	 * 
	 * @see pellaVex.ConnectionDB#setDefaultRowPrefetch(int)
	 */
	public void setDefaultRowPrefetch(int size) throws SQLException {
	}

	/**
	 * sendBatch() function (always returns 0 here.)
	 * 
	 * @see pellaVex.ConnectionDB#sendBatch()
	 */
	public int sendBatch() throws SQLException {
		return 0;
	}

	/**
	 * isStoppedDB() function
	 * 
	 * @see pellaVex.ConnectionDB#isStoppedDB(SQLException)
	 */
	public boolean isStoppedDB(SQLException e) {
		// Never reports the database as stopped, whatever the exception.
		return false;
	}
}
