/*
 * Stand-in for the database servers that can't run here (Oracle, DB2, SQL Server CE): a JDBC driver
 * for their URLs that hands the SQL to an in-memory H2 database in that type's compatibility mode,
 * one database a URL, made with the repository base tables of repository.sql.
 * For Oracle it keeps the procedures that CREATE [OR REPLACE] PROCEDURE names (their bodies are not
 * run), answers { call X } and DROP PROCEDURE X with Oracle's errors when X is unknown, and gives
 * connections and statements that implement OracleConnection and OraclePreparedStatement, with
 * Oracle update batching (setExecuteBatch, sendBatch) done on H2.
 * Test class path only; registered through META-INF/services/java.sql.Driver.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.internal.OraclePreparedStatement;

public class StandInDriver implements Driver
{
	private static final String[][] MODES = {
		{ "jdbc:oracle:thin:", "Oracle" }, { "jdbc:db2:", "DB2" }, { "jdbc:microsoft:sqlserver:", "MSSQLServer" } };

	/** database name -> the procedures created in it (Oracle) */
	private static final Map<String, Set<String>> PROCEDURES = new ConcurrentHashMap<String, Set<String>>();

	private static final Pattern CREATE = Pattern.compile("\\s*CREATE\\s+(?:OR\\s+REPLACE\\s+)?PROCEDURE\\s+(\\w+).*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern DROP = Pattern.compile("\\s*DROP\\s+PROCEDURE\\s+(\\w+)\\s*", Pattern.CASE_INSENSITIVE);
	/**
	 * Only a call with no arguments matches, so { call X(?) } fails here with ORA-00900, where
	 * Oracle's driver would run X with the bound arguments.
	 */
	private static final Pattern CALL = Pattern.compile("\\s*\\{\\s*call\\s+(\\w+)\\s*(?:\\(\\s*\\))?\\s*\\}\\s*", Pattern.CASE_INSENSITIVE);

	static
	{
		try
		{
			DriverManager.registerDriver(new StandInDriver());
		}
		catch( SQLException e )
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String mode( String url )
	{
		for( String[] m : MODES )
			if( url != null && url.startsWith(m[0]) )
				return m[1];
		return null;
	}

	public Connection connect( String url, Properties info ) throws SQLException
	{
		String mode = mode(url);
		if( mode == null )
			return null;

		String name = url.replaceAll("\\W", "_");
		Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";MODE=" + mode + ";NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1", new Properties());
		synchronized( PROCEDURES )
		{
			if( !PROCEDURES.containsKey(name) )
			{
				try( Statement stmt = h2.createStatement() )
				{
					stmt.execute("RUNSCRIPT FROM 'classpath:/repository.sql'");
				}
				PROCEDURES.put(name, ConcurrentHashMap.newKeySet());
			}
		}
		if( !mode.equals("Oracle") )
			return h2;
		return proxy(OracleConnection.class, new OracleSession(h2, PROCEDURES.get(name)));
	}

	private static <T> T proxy( Class<T> type, InvocationHandler handler )
	{
		return type.cast(Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	/**
	 * Calls the method of the JDBC type api that m names on target.
	 */
	private static Object pass( Object target, Class<?> api, Method m, Object[] args ) throws Throwable
	{
		try
		{
			if( m.getDeclaringClass().isInstance(target) )
				return m.invoke(target, args);
			return api.getMethod(m.getName(), m.getParameterTypes()).invoke(target, args);
		}
		catch( NoSuchMethodException e )
		{
			throw new SQLFeatureNotSupportedException(m.getName());
		}
		catch( InvocationTargetException e )
		{
			throw e.getCause();
		}
	}

	private static Object none( Method m )
	{
		return m.getReturnType() == boolean.class ? Boolean.FALSE : m.getReturnType() == int.class ? Integer.valueOf(0) : null;
	}

	/** An Oracle connection: statements of its own, everything else H2's. */
	private static class OracleSession implements InvocationHandler
	{
		private final Connection h2;
		private final Set<String> procedures;

		OracleSession( Connection h2, Set<String> procedures )
		{
			this.h2 = h2;
			this.procedures = procedures;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
		{
			switch( m.getName() )
			{
				case "createStatement":
					return proxy(Statement.class, new ProcedureDDL(h2.createStatement(), procedures));
				case "prepareStatement":
					return proxy(OraclePreparedStatement.class, new UpdateBatching(h2.prepareStatement((String) args[0])));
				case "prepareCall":
					return proxy(CallableStatement.class, new ProcedureCall((String) args[0], procedures));
				// Ignored here, so the connection's default row prefetch never changes; Oracle's
				// driver uses it as the fetch size of later statements.
				case "setDefaultRowPrefetch":
					return null;
				default:
					return pass(h2, Connection.class, m, args);
			}
		}
	}

	/** A statement that keeps CREATE PROCEDURE and DROP PROCEDURE to itself. */
	private static class ProcedureDDL implements InvocationHandler
	{
		private final Statement h2;
		private final Set<String> procedures;

		ProcedureDDL( Statement h2, Set<String> procedures )
		{
			this.h2 = h2;
			this.procedures = procedures;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
		{
			if( m.getName().startsWith("execute") && args != null && args[0] instanceof String )
			{
				Matcher create = CREATE.matcher((String) args[0]);
				if( create.matches() )
				{
					procedures.add(create.group(1).toUpperCase());
					return none(m);
				}
				Matcher drop = DROP.matcher((String) args[0]);
				if( drop.matches() )
				{
					String name = drop.group(1).toUpperCase();
					if( !procedures.remove(name) )
						throw new SQLException("ORA-04043: object " + name + " does not exist\n", "72000", 4043);
					return none(m);
				}
			}
			return pass(h2, Statement.class, m, args);
		}
	}

	/** { call X }: succeeds for a kept procedure without running it, fails as Oracle does for any other. */
	private static class ProcedureCall implements InvocationHandler
	{
		private final String sql;
		private final Set<String> procedures;

		ProcedureCall( String sql, Set<String> procedures )
		{
			this.sql = sql;
			this.procedures = procedures;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
		{
			if( m.getName().startsWith("execute") )
			{
				Matcher call = CALL.matcher(sql);
				if( !call.matches() )
					throw new SQLException("ORA-00900: invalid SQL statement\n", "42000", 900);
				String name = call.group(1).toUpperCase();
				if( !procedures.contains(name) )
					throw new SQLException("ORA-06550: line 1, column 7:\nPLS-00201: identifier '" + name + "' must be declared\n"
						+ "ORA-06550: line 1, column 7:\nPL/SQL: Statement ignored\n", "65000", 6550);
				return none(m);
			}
			// setQueryTimeout is accepted and ignored, so a call here never times out, unlike
			// Oracle's driver, which cancels a statement that runs past its timeout.
			if( m.getName().equals("setQueryTimeout") || m.getName().equals("close") )
				return null;
			throw new SQLFeatureNotSupportedException(m.getName());
		}
	}

	/**
	 * Oracle update batching: with setExecuteBatch(n), executeUpdate() queues the bound row and
	 * sends the queue when it holds n rows; sendBatch() sends it at once. getUpdateCount() then
	 * gives the rows the last send wrote.
	 */
	private static class UpdateBatching implements InvocationHandler
	{
		private final PreparedStatement h2;
		private int batch = 1;
		private int queued = 0;
		private int sent = -1;

		UpdateBatching( PreparedStatement h2 )
		{
			this.h2 = h2;
		}

		private int send() throws SQLException
		{
			sent = 0;
			if( queued > 0 )
				for( int count : h2.executeBatch() )
					sent += count;
			queued = 0;
			return sent;
		}

		public Object invoke( Object proxy, Method m, Object[] args ) throws Throwable
		{
			switch( m.getName() )
			{
				case "setExecuteBatch":
					batch = (Integer) args[0];
					return null;
				case "getExecuteBatch":
					return batch;
				case "sendBatch":
					return send();
				case "getUpdateCount":
					return sent >= 0 ? sent : h2.getUpdateCount();
				case "executeUpdate":
					if( args == null && batch > 1 )
					{
						h2.addBatch();
						return ++queued >= batch ? send() : 0;
					}
					// fall through
				default:
					return pass(h2, PreparedStatement.class, m, args);
			}
		}
	}

	public boolean acceptsURL( String url )
	{
		return mode(url) != null;
	}

	public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
