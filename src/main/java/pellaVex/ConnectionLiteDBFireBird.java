/*
 * Firebird connection that builds its JDBC URL from host, port and the stored file name, and
 * queues bound rows with standard JDBC batching. Execute-batch size, row prefetch and query
 * timeout are ignored, and no SQLException is treated as a stopped database.
 */
package pellaVex;

import java.sql.SQLException;
import java.util.Iterator;

public class ConnectionLiteDBFireBird extends ConnectionLiteDB  {

	public void setConnectionURL( String ip, String listener_port, String instance_name, String db_user, String db_passwd) {
		super.setConnectionURL(ip, listener_port, instance_name, db_user, db_passwd);
		// The instance_name argument is stored as db_alias but does not appear in the URL.
		// db_file_name is read at this point, so setDBFileName must be called first: host "h",
		// port "5000" and file "/d/a.fdb" give jdbc:firebirdsql:h/5000:/d/a.fdb?sql_dialect=1.
		conn_url = "jdbc:firebirdsql:" + ip + "/" + listener_port + ":" + db_file_name + "?sql_dialect=1";
	}

	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}

	@Override
	public void setExecuteBatch(int size) {
		
	}

	@Override
	public void addBatch() throws SQLException {
		if(this.pstmt != null)
		{
			if(this.params != null)
			{
				Iterator it = this.params.keySet().iterator();

				while(it.hasNext())
				{
					Integer key = (Integer)it.next();
					pstmt.setObject(key.intValue(), this.params.get(key));
				}
			}

			this.pstmt.addBatch();
		}		
	}

	@Override
	public int executeBatch() throws SQLException {
		if(this.pstmt != null)
		{
			// Returns the number of batched commands, not the sum of their update counts.
			int[] batches = pstmt.executeBatch();

			if(batches == null) return 0;

			return batches.length;
		}

		return 0;
	}

	@Override
	public void setDefaultRowPrefetch(int size) throws SQLException { }

	@Override
	public int sendBatch() throws SQLException {
		return executeBatch();
	}

	@Override
	public boolean isStoppedDB(SQLException e) {
		return false;
	}

	@Override
	public void setQueryTimeout( int seconds ) throws SQLException {
	}
}
