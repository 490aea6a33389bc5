/*
 * Oracle thin-driver connection that uses the statement's own update batching. setExecuteBatch
 * sets the batch size, addBatch binds the params map and calls executeUpdate, and sendBatch or
 * executeBatch push the queued rows and return their count. The query timeout goes to the
 * statement and row prefetch to the connection, so each takes effect only once that object exists.
 */
package pellaVex;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.internal.OraclePreparedStatement;

public class ConnectionOracleDB extends ConnectionDB {

	static {
		try	{
			Class.forName("oracle.jdbc.driver.OracleDriver");
		}
		catch(ClassNotFoundException cnf)	{cnf.printStackTrace();	}
	}

	public ConnectionOracleDB( String ip, String listener_port, String db_alias, String db_user, String db_passwd){
		setConnectionURL(ip, listener_port, db_alias,db_user, db_passwd);
	}

	public ConnectionOracleDB(){

	}

	public void setConnectionURL(String ip, String listener_port, String db_alias, String db_user, String db_passwd) {
		super.setConnectionURL(ip, listener_port, db_alias, db_user, db_passwd);
		conn_url = "jdbc:oracle:thin:@" + ip + ":" + listener_port + ":" + db_alias;
	}

	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}
	
	public void addBatch() throws SQLException // prepstmt 안에 param 지정한 후 executeUpdate 실행
	{
		// With no statement, or with a null params map, nothing is bound or executed.
		if(pstmt == null) return;
		if(params == null) return;

		Integer key = null;
		Iterator it = params.keySet().iterator();
		
		while( it.hasNext() ) {
			key = (Integer)it.next();	//	순서 지정

			Object param = params.get(key);

			if(param == null)
			{
				// Null values are bound as an empty string rather than SQL NULL.
				pstmt.setObject(key.intValue(), "");
			}
			else
			{
				if( param instanceof String )
				{
					StringReader sr = new StringReader( (String)param );
					// Every String, whatever its length, is bound as a character stream sized to
					// that length.
					pstmt.setCharacterStream( key.intValue(), sr, ((String)param).length() );
				}
				else
					pstmt.setObject(key.intValue(), param );
			}
		}

		// Each call executes once with the current binds; whether the row is sent now or queued
		// depends on the size given to setExecuteBatch.
		pstmt.executeUpdate();
	}
	
	public int executeBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException
	{
		// Same as sendBatch: pending rows are flushed and the driver's count is returned.
		if( pstmt != null)
			return ((OraclePreparedStatement) pstmt).sendBatch();
		else
			return 0;
	}
	
	public void setExecuteBatch( int size )
		throws SQLException
	{
		if( pstmt != null){
			((OraclePreparedStatement) pstmt).setExecuteBatch(size);
		}
	}
	
	public void setQueryTimeout(int seconds)
		throws SQLException
	{
		if(pstmt != null){	
		    pstmt.setQueryTimeout(seconds);
		}
	}
	
	public void setDefaultRowPrefetch( int size )
		throws SQLException
	{
		// The setting is applied to the connection, so it affects statements prepared after it; it
		// is skipped before connect.
		if( conn != null)
			((OracleConnection) conn).setDefaultRowPrefetch(size);
		else
			return;
	}
	
	public int sendBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException
	{
		if( pstmt != null){
			return ((OraclePreparedStatement) pstmt).sendBatch();
		}
		else
			return 0;
	}
	
	// timeout일때 해당 error code처리 
	public boolean isStoppedDB(SQLException e){
		if(e == null)
			return false;

		// Absolute values are compared, so a negative vendor code matches as well.
		if( Math.abs(e.getErrorCode()) == 1033
			|| Math.abs(e.getErrorCode()) == 17002
			|| Math.abs(e.getErrorCode()) == 17410 )
			return true;

		return false;
	}
}
