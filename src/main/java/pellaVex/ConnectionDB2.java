package pellaVex;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * DB2 through the JCC driver; if the driver class is missing, the static block only prints the
 * stack trace.
 */
public class ConnectionDB2 extends ConnectionDB {

	static {
		try {
			Class.forName( "com.ibm.db2.jcc.DB2Driver");
		}
		catch(ClassNotFoundException cnf)	{ cnf.printStackTrace(); }
	}

	public void setConnectionURL( String ip, String listener_port, String db_alias, String db_user, String db_passwd) {
		super.setConnectionURL(ip, listener_port, db_alias, db_user, db_passwd);
		conn_url = "jdbc:db2://" + ip + ":" + listener_port + "/" + db_alias;
	}

	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}
	
	public void addBatch() throws SQLException // prepstmt 안에 param 지정한 것을 batch로 추가
	{
		if(pstmt != null)
		{
			if(params != null)
			{
				Integer key = null;
				Iterator it = params.keySet().iterator();

				while(it.hasNext())
				{
					key = (Integer)it.next();
					pstmt.setObject(key.intValue(), params.get(key));
				}
			}

			pstmt.addBatch();
		}
	}
	
	public int executeBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException
	{
		if(pstmt != null)
		{
			int[] insert_rows = pstmt.executeBatch();

			if(insert_rows == null) return 0;

			// Returns the number of batched statements, not the sum of their counts.
			return insert_rows.length;
		}

		return 0;
	}
	
	/**
	 * No-op, so a prepared statement's executeUpdate runs at once.
	 */
	public void setExecuteBatch( int size )	// DB2에서는 지원되지 않음.
		throws SQLException
	{
	}
	
	public void setDefaultRowPrefetch( int size ) // DB2에서는 지원되지 않음.
		throws SQLException
	{
	}
	
	public int sendBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException
	{
		return executeBatch();
	}
	
	// timeout일때 해당 error code처리 
	public boolean isStoppedDB(SQLException e){
		if(e == null)
			return false;

		// Math.abs makes negative and positive codes match alike.
		if( Math.abs(e.getErrorCode()) == 4200
				|| Math.abs(e.getErrorCode()) == 4299
				|| Math.abs(e.getErrorCode()) == 4450
				|| Math.abs(e.getErrorCode()) == 4470
				|| Math.abs(e.getErrorCode()) == 4499
				|| Math.abs(e.getErrorCode()) == 99999 )
			return true;

		return false;
	}

	// 아무 작업도 하지 않음.
	public void setQueryTimeout(int seconds) throws SQLException {
	}
}
