/*
 * Opens database connections for the configured repository type. getConnection picks the Oracle,
 * PostgreSQL or Tibero path. Each path loads the JDBC driver class once per process, builds the
 * URL from XmConfig values and turns auto-commit off, so every caller must commit or roll back by
 * itself. A static block sets WINDOW from the os.name property. Two helpers test error text for
 * duplicate-key messages and look up server ids in DGServer.db_ids.
 */
package jdg.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class XmCommon
{
	public static boolean WINDOW = true;
	
	static
	{
		String os = System.getProperty("os.name").toLowerCase();

		if( os.indexOf("windows 9") > -1 )
			WINDOW = true;
		else if( os.indexOf("nt") > -1 )
			WINDOW = true;
		else if( os.indexOf("windows") > -1 )
			WINDOW = true;
		else
			WINDOW = false;
	}
	
	/**
	 * Set only after Class.forName succeeds, so a failed load is tried again on the next
	 * connection.
	 */
	private static boolean _LOADED_JDBC_DRIVER = false;
	
	/**
	 * Returns true when the message contains any of the three marker substrings, one per database
	 * as noted. The match is case-sensitive, and err must not be null.
	 */
	public static boolean uniqueConstraintException(String err)
	{
		if(  err.contains("ORA-00001") // oracle
				|| err.contains("Duplicate entry") // mysql
				|| err.contains("_UX") // postgresql
				)
			return true;
		return false;
	}
	
	public static void load_jdbc_driver()
	{		
		if( _LOADED_JDBC_DRIVER ) return;
		
		String driver = "";
		
		if( XmConfig.isOracle() )
			driver = XmConfig.JDBC_ORACLE_DRIVER;
		else if( XmConfig.isPostgresql() )
			driver = XmConfig.JDBC_POSTGRESQL_DRIVER;
		else if( XmConfig.isTibero() )
			driver = XmConfig.JDBC_TIBERO_DRIVER;
		
		try
		{			
			Class.forName(driver);
			_LOADED_JDBC_DRIVER = true;
		}
		catch( ClassNotFoundException ex )
		{
			ex.printStackTrace();
		}
	}
	
	public static String getConnUrl()
	{
		// Each branch joins the header, host, delimiter, port, delimiter and SID, and the
		// PostgreSQL URL also appends an application name. An unknown type gives an empty string.
		StringBuffer conn_url = new StringBuffer();
		
		if( XmConfig.isOracle() )
			conn_url.append(XmConfig.JDBC_ORACLE_THINCLIENT_URL_HEADER).append(XmConfig.database_ip).append(XmConfig.JDBC_ORACLE_THINCLIENT_URL_DELIM).append(XmConfig.database_port).append(XmConfig.JDBC_ORACLE_THINCLIENT_URL_DELIM).append(XmConfig.database_sid);
		else if( XmConfig.isPostgresql() )
			conn_url.append(XmConfig.JDBC_POSTGRESQL_URL_HEADER).append(XmConfig.database_ip).append(XmConfig.JDBC_POSTGRESQL_URL_DELIM1).append(XmConfig.database_port).append(XmConfig.JDBC_POSTGRESQL_URL_DELIM2).append(XmConfig.database_sid)
					.append(XmConfig.JDBC_POSTGRESQL_APP_NAME1).append(XmConfig.JDBC_POSTGRESQL_APP_NAME2).append(") - Acme Repository Server");
		else if( XmConfig.isTibero() )
			conn_url.append(XmConfig.JDBC_TIBERO_THINCLIENT_URL_HEADER).append(XmConfig.database_ip).append(XmConfig.JDBC_TIBERO_THINCLIENT_URL_DELIM).append(XmConfig.database_port).append(XmConfig.JDBC_TIBERO_THINCLIENT_URL_DELIM).append(XmConfig.database_sid);
		
		return conn_url.toString();
	}
	
	/**
	 * An unknown type is reported as SQLException, so callers handle it like any other connection
	 * failure.
	 */
	public static Connection getConnection() throws SQLException
	{
		if( XmConfig.isOracle() )
			return getOracleConnection();
		else if( XmConfig.isPostgresql() )
			return getPostgresConnection();
		else if( XmConfig.isTibero() )
			return getTiberoConnection();
		else
			throw new SQLException("set Repository Type Error : "+XmConfig.database_type);
	}
	
	public static void freeConnection( Connection conn )
	{
		if( conn != null )
		{
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}
	
	private static Connection getOracleConnection() throws SQLException
	{
		load_jdbc_driver();

		Properties jdbcProp = new Properties();
		jdbcProp.put("user", XmConfig.database_user);
		jdbcProp.put("password", XmConfig.database_password);
		// Sets the program name reported for the Oracle session; the Tibero and PostgreSQL paths
		// pass only user and password.
		jdbcProp.put("v$session.program", XmConfig.JDBC_ORACLE_PROGRAM_NAME );

		Connection conn = DriverManager.getConnection(getConnUrl(), jdbcProp);
		conn.setAutoCommit(false);
		
		jdbcProp = null;
		return conn;
	}
	
	private static Connection getTiberoConnection() throws SQLException
	{
		load_jdbc_driver();
									
		Connection conn = DriverManager.getConnection(getConnUrl(), XmConfig.database_user, XmConfig.database_password);
		conn.setAutoCommit(false);
		
		return conn;
	}
	
	private static Connection getPostgresConnection() throws SQLException
	{
		load_jdbc_driver();
		Connection conn = DriverManager.getConnection(getConnUrl(), XmConfig.database_user, XmConfig.database_password);
		conn.setAutoCommit(false);
		
		return conn;
	}
	
	
	/**
	 * db_ids contains
	 */
	public static boolean checkDBIDs(int server_id)
	{
		// True only when server_id is a key of DGServer.db_ids, which must already be loaded.
		if( DGServer.db_ids.containsKey(server_id) )
			return true;
		return false;
	}	
}
