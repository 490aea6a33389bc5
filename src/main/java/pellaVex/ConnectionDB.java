/*
 * Wraps one JDBC connection together with one current prepared statement, its result set and a map
 * of bind values keyed by 1-based parameter position. Callers set the URL parts through a
 * subclass's setConnectionURL, which builds conn_url, then call connect, then setSQL and
 * addBindVariable, then execute, executeUpdate or executeQuery, and finish with commit and close.
 * Connections open with auto-commit off, so changes stay pending until commit. Each method that
 * prepares new text closes the previous statement first. Batching, row prefetch, query timeout and
 * the recognition of a stopped database are left to each driver subclass.
 */
package pellaVex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import xmCommon.CommonUtil;
import xmCommon.WorkLog;

public abstract class ConnectionDB
{
	public final static byte DB_TYPE_DB2 = 0;
	public final static byte DB_TYPE_ORACLE = 1;
	public final static byte DB_TYPE_FDB = 2;
	public final static byte DB_TYPE_SSCE = 3;
	public final static byte DB_TYPE_POSTGRESQL = 4;

	/**
	 * Default number of seconds passed to setQueryTimeout by every overload that takes no timeout;
	 * whether it has any effect depends on the subclass.
	 */
	public final static  int QUERTY_TIMEOUT = 600;	//	sec

	/**
	 * Used by connect to record failures that are not SQLExceptions.
	 */
	protected WorkLog msg = null;

	protected String ip          = null;
	protected String listener_port = null;
	protected String db_alias    = null;
	protected String db_user     = null;
	protected String db_passwd   = null;
	/**
	 * Built by each subclass's setConnectionURL from the stored parts and handed to DriverManager
	 * by connect.
	 */
	protected String conn_url    = null;
	protected String sql         = null;

	/**
	 * These are public so callers such as ArrayInsert can prepare statements directly; the
	 * statement-creating methods here close the old pstmt before replacing it.
	 */
	public Connection     conn  = null;
	public ResultSet      rs    = null;
	public PreparedStatement pstmt = null;
	/**
	 * Keys must be Integer positions starting at 1. The values are bound with setObject before
	 * each no-argument execute, executeUpdate and executeQuery, and they stay bound across
	 * executions until they are cleared or setSQL runs.
	 */
	protected Map             params = new HashMap();

	/**
	 * These hooks are implemented per driver; the DB2, Firebird and SSCE subclasses leave
	 * setExecuteBatch, setDefaultRowPrefetch and setQueryTimeout empty, while the Oracle one
	 * applies them.
	 */
	public abstract void setExecuteBatch( int size )
		throws SQLException;
	public abstract void setDefaultRowPrefetch( int size )
		throws SQLException;
	public abstract void setQueryTimeout( int seconds )
		throws SQLException;
	public abstract void addBatch() // prepstmt 안에 param 지정한 것을 batch로 추가
		throws SQLException;
	public abstract int executeBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException;
	public abstract int sendBatch()  // batch 실행하고 건수를 리턴. add batch 된 prepared statement를 커밋하는 것과 유사함.
		throws SQLException;

	/**
	 * Called by connect. Because all five parts must be non-null and non-empty, a subclass that
	 * builds its URL from a file name still needs ip, port, alias, user and password set.
	 */
	protected void checkInputs()
		throws SQLException
	{
		if( (ip == null) || (ip.equals("")))
			throw new SQLException("Please set ip !");
		if( (listener_port == null) || (listener_port.equals("")))
			throw new SQLException("Please set listener_port !");
		if( (db_alias == null) || (db_alias.equals("")))
			throw new SQLException("Please set db_alias !");
		if( (db_user == null) || (db_user.equals("")))
			throw new SQLException("Please set db_user !");
		if( (db_passwd == null) || (db_passwd.equals("")))
			throw new SQLException("Please set db_passwd !");
	}

	/**
	 * In the subclasses shown, DB2 and Oracle compare absolute error codes against fixed lists,
	 * and Firebird and SSCE return false.
	 */
	public abstract boolean isStoppedDB( SQLException e );

	/**
	 * Only stores the parts. Subclasses override this method to also build conn_url, so this base
	 * version alone leaves conn_url unset.
	 */
	public void setConnectionURL( String ip, String listener_port, String db_alias, String db_user, String db_passwd )
	{
		this.ip          = ip;
		this.listener_port      = listener_port;
		this.db_alias    = db_alias;
		this.db_user     = db_user;
		this.db_passwd   = db_passwd;
	}

	public void setWorkLog( WorkLog msg )
	{
		this.msg = msg;
	}

	/**
	 * Keeps a reference to the caller's map, so changes the caller makes to it later are used at
	 * the next execution.
	 */
	public void setBindVariables( Map params )
	{
		this.params = params;
	}

	public void clearBindVariables()
	{
		params.clear();
	}

	public void addBindVariable( Integer idx, Object param )
	{
		params.put(idx, param);
	}

	/**
	 * A SQLException from checkInputs or the driver reaches the caller. Any other exception is
	 * logged with the URL and leaves conn null, so callers should check isConnected afterwards.
	 */
	public void connect()
		throws SQLException
	{
		checkInputs();

		this.conn = null;

		try {
			this.conn = DriverManager.getConnection( this.conn_url, this.db_user, this.db_passwd );
			this.conn.setAutoCommit(false);
		}
		catch( Exception e )
		{
			if( e instanceof SQLException )
				throw (SQLException)e;

			msg.writeMsg( this.conn_url, CommonUtil.ExtractExceptionString(e) );
			this.conn = null;
		}
	}

	public void setAutoCommit( boolean autoCommit ) 
		throws SQLException
	{
		if( conn != null )
			conn.setAutoCommit(autoCommit);
	}

	/**
	 * isConnected() 결과의 반대를 반환한다.
	 */
	public boolean isClosed()
	{
		return !isConnected();
	}

	/**
	 * Connection의 Warning 정보를 반환한다.
	 */
	public SQLWarning getWarnings()
		throws SQLException
	{
		if (conn == null)
			return null;
		return conn.getWarnings();
	}

	/**
	 * Releases the result set, then the statement, then the connection; the closePstmt inside
	 * disconnect then finds nothing left to close.
	 */
	public void close()
	{
		closeRs();
		closePstmt();
		disconnect();
	}

	/**
	 * ResultSet을 close 한다.
	 */
	public void closeRs()
	{
		try
		{
			if(rs != null)
			{
				rs.close();
				rs = null;
			}
		}
		catch(SQLException sqle)
		{
		}
	}
	public void close_rs()
	{
		closeRs();
	}
	
	/**
	 * PreparedStatement를 close 한다.
	 */
	public void closePstmt()
	{
		// Each cleanup call has its own try, so a failure in one does not skip close. pstmt is set
		// to null even if close throws.
		if(pstmt != null)
		{
			try
			{
				pstmt.clearParameters();
			}
			catch(SQLException sqle)	{}

			try
			{
				pstmt.clearBatch();
			}
			catch(SQLException sqle)	{}

			try
			{
				pstmt.clearWarnings();
			}
			catch(SQLException sqle)	{}

			try
			{
				pstmt.close();
			}
			catch(SQLException sqle)	{}
			
			pstmt = null;
		}
	}
	public void close_pstmt()
	{
		closePstmt();
	}

	/**
	 * Commit 을 한다.
	 */
	public void commit()
		throws SQLException
	{
		// A failed commit is rolled back and thrown to the caller.
		try
		{
			if( conn != null )
				conn.commit();
		}
		catch(SQLException sqle)
		{
			rollback();
			throw sqle;
		}
	}

	/**
	 * conn is closed but keeps its reference, so isConnected afterwards depends on conn.isClosed()
	 * reporting true.
	 */
	public void disconnect()
	{
		if( conn != null )
		{
			closePstmt();
			
			try
			{
				conn.close();
			}
			catch(SQLException sqle)	{}
		}
	}

	public boolean execute()
		throws SQLException
	{
		return execute( QUERTY_TIMEOUT );
	}

	/**
	* don't match resultSet <br>
	*/
	public boolean execute( int timeout )
		throws SQLException
	{
		// Returns false without running anything when no statement is prepared. Otherwise every
		// params entry is bound and the timeout is applied before executing.
		if( pstmt == null )
			return false;

		if( params != null )
		{
			Integer key = null;
			Iterator it = params.keySet().iterator();
			
			while( it.hasNext() ) 
			{
				key = (Integer)it.next();
				pstmt.setObject(key.intValue(), params.get(key));
			}
		}

		setQueryTimeout(timeout);

		return pstmt.execute();
	}

	/**
	* execute insert update <br>
	*/
	public  int executeUpdate()
		throws SQLException
	{
		return executeUpdate( QUERTY_TIMEOUT );
	}

	public  int executeUpdate( int timeout )
		throws SQLException
	{
		// Returns 0 when no statement is prepared, which callers cannot tell apart from an update
		// that touched no rows.
		if( pstmt == null )
			return 0;

		if( params != null )
		{
			Integer key = null;
			Iterator it = params.keySet().iterator();
			
			while( it.hasNext() ) 
			{
				key = (Integer)it.next();
				pstmt.setObject(key.intValue(), params.get(key));
			}
		}

		setQueryTimeout(timeout);

		return pstmt.executeUpdate();
	}

	/**
	* select 용   <BR>
	* ResultSet를 사용하기 위해서 사용함   <BR>
	* ConnectionDB 내컬럼 설정을 원할때는 getResultSet()로 가져와서 작업   <BR>
	*/
	public ResultSet executeQuery()
		throws SQLException
	{
		return executeQuery( QUERTY_TIMEOUT );
	}

	/**
	* select 용   <BR>
	* ResultSet를 사용하기 위해서 사용함   <BR>
	* ConnectionDB 내컬럼 설정을 원할때는 getResultSet()로 가져와서 작업   <BR>
	*/
	public ResultSet executeQuery( int timeout )
		throws SQLException
	{
		if( pstmt == null )
			return null;

		if( params != null )
		{
			Integer key = null;
			Iterator it = params.keySet().iterator();
			
			while( it.hasNext() ) 
			{
				key = (Integer)it.next();
				pstmt.setObject(key.intValue(), params.get(key));
			}
		}

		setQueryTimeout(timeout);

		// The result set is stored in rs so that closeRs or close can release it; the same object
		// is returned.
		rs = pstmt.executeQuery();

		return rs;
	}

	public boolean isConnected()
	{
		if( conn == null ) return false;

		try
		{
			return !conn.isClosed();
		}
		catch( SQLException sqle )
		{
		}

		return false;
	}

	public void rollback()
	{
		try
		{
			if( conn != null )
				conn.rollback();
		}
		catch(SQLException sqle)	{}
	}

	public void setSQL( String sql )
		throws SQLException
	{
		setSQL( sql, QUERTY_TIMEOUT );
	}

	public void setSQL( String sql, int timeout )
		throws SQLException
	{
		// Does nothing when not connected, so the earlier statement and binds stay in place.
		// Otherwise it clears the binds, closes the old statement and prepares the new text.
		if( conn == null ) return;

		this.params.clear();

		closePstmt();

		this.sql = sql;
		this.pstmt = conn.prepareStatement( this.sql );

		setQueryTimeout(timeout);
	}

	/**
	 * 현재 ResultSet을 반환한다.
	 */
	public ResultSet getResultSet()
	{
		return rs;
	}

	/**
	 * PreparedStatement의 update count를 반환한다.
	 */
	public int getUpdateCount()
		throws SQLException
	{
		if( pstmt != null )
			return pstmt.getUpdateCount();
		else
			return 0;
	}
	
	public String getDBVersion()
	{
		// The value starts empty, and stays empty when conn is null or the metadata lookup fails.
		String version = "";
		
		if( conn != null )
		{
			DatabaseMetaData db_meta = null;

			try {
				db_meta = conn.getMetaData();

				version = db_meta.getDatabaseProductVersion();

				// 버전 문자열이 긴 경우 major version 부터 공백 전까지만 추출함
				int major_version = db_meta.getDatabaseMajorVersion();
				int ix;

				// Worked example: with major 12 and "Server Edition Release 12.5.3 build" (35
				// chars), the substring from "12." is "12.5.3 build", and the space scan cuts it
				// to "12.5.3". Strings of 16 chars or fewer are returned whole.
				if( version.length() > 16 &&
					version.contains(major_version + ".") )
				{
					version = version.substring( version.indexOf(major_version + ".") );

					for( ix = 0; ix < version.length(); ix++ )
					{
						if( version.charAt(ix) == ' ' )
							break;
					}

					version = version.substring(0,ix);
				}
			}
			catch( SQLException e )
			{
				version = "";
			}
		}

		return version;
	}

	/**
	 * execute select<br> 
	 * @param sql
	 * @param params
	 * @param FetchSize
	 * @param timeout
	 * @throws SQLException
	 */
	public void select( String sql, Map params, int FetchSize, int timeout )
		throws SQLException
	{
		// Binds the params argument instead of the params field, and leaves the rows in rs for
		// getResultSet.
		closePstmt();

		this.pstmt = conn.prepareStatement(sql);
		
		setQueryTimeout(timeout);

		if( this.pstmt == null) return;

		// A size of zero or less keeps the driver's default fetch size; the two-argument overload
		// passes -1 for this.
		if( FetchSize > 0 )
			this.pstmt.setFetchSize( FetchSize );
		
		if( params != null )
		{
			Iterator it = params.keySet().iterator();

			while( it.hasNext() )
			{
				Integer key = (Integer)it.next();	//	순서 지정

				pstmt.setObject( key.intValue(), params.get(key) );
			}
		}

		rs = pstmt.executeQuery();
	}

	public void select( String sql, Map params, int FetchSize )
		throws SQLException
	{
		select( sql, params, FetchSize, QUERTY_TIMEOUT );
	}

	public void select( String sql, Map params )
		throws SQLException
	{
		select( sql, params, -1);
	}

	/**
	 * execute alter, create, drop <br>
	 * @param sql
	 * @return
	 * @throws SQLException
	 */
	public boolean executeDMLSQL( String sql, int timeout )
		throws SQLException
	{
		// Runs the text with no bind values; the params field is neither applied nor cleared.
		closePstmt();

		this.pstmt = conn.prepareStatement(sql); 

		setQueryTimeout(timeout);

		if(pstmt != null){
			return pstmt.execute();
		}
		else
			return false;
	}

	public boolean executeDMLSQL( String sql )
		throws SQLException
	{
		return executeDMLSQL( sql, QUERTY_TIMEOUT );
	}

	public int executeUpdate( String sql, int timeout )
		throws SQLException
	{
		// Like executeDMLSQL, but returns the affected row count; the params field is not applied.
		closePstmt();

		this.pstmt = conn.prepareStatement(sql);

		setQueryTimeout(timeout);

		if(pstmt != null){
			return pstmt.executeUpdate();
		}
		else
			return 0;
	}	

	public int executeUpdate( String sql )
		throws SQLException
	{
		return executeUpdate( sql, QUERTY_TIMEOUT );
	}

	/**
	 * Only delegates to Object.finalize and releases nothing, so close has to be called
	 * explicitly.
	 */
	protected void finalize()
		throws Throwable
	{
		super.finalize();
	}
}
