/*
 * Runs a one-time repository maintenance pass whose steps depend on the configured database type,
 * then prints Finish. For Oracle it installs the scripted procedures, records a partition change
 * date in apm_web_env, runs the PartitionManage create, key-change and index-rebuild steps, and
 * drops one procedure. For PostgreSQL it installs the procedures, records the date, loads the
 * database list, initializes the schemas and creates partitions. It then creates triggers, runs
 * the old-part-key statement and drops the triggers for each schema in db_ids. Each step opens its
 * own connection, commits or rolls back by itself and prints its errors instead of throwing, so
 * later steps still run; any other database type exits with status 1.
 */
package jdg.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import jdg.server.exception.ObjAlreadyExists;
import jdg.server.exception.ObjDoesNotExists;
import jdg.server.exception.UniqueConstraint;
import jdg.server.manage.PartitionManage;
import jdg.server.manage.PostgresqlSchema;
import jdg.server.resources.XmLoadData;
import jdg.server.resources.sql.XmProcedure;
import jdg.server.resources.sql.XmSQL;
import jdg.server.resources.sql.XmSQLStrings;

public class DGServer
{
	public static final String _STEP_ = "[DGSERVER]";
	
	public static boolean index_rebuild = false;
	public static boolean server_shutdown = false;
	public static int last_partition_create = -1;
	public static int last_partition_drop = -1;
	public static int last_postgresql_vacuum = -1;	
	public static String repo_info = null;	

	public static ConcurrentHashMap<Integer, String[]> db_ids;						// db_id, new String[] {schema_name, obj_db_id}
	public static ConcurrentHashMap<Integer, String> web_env_charset;				// obj_db_id, CHARSET
	
	public static PartitionManage pm = new PartitionManage();	
	
	public static void main(String[] args)
	{
		XmConfig.setConfData();
		
		try {
			// A failure to load the SQL strings is only printed, and main goes on with the next
			// steps.
			XmSQLStrings.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if( XmConfig.isOracle() )
		{
			// create procedure
			createProcedure();

			// Argument 0 means no days are subtracted, so today's date is stored if the key is not
			// yet present.
			insertApmWebEnvChangedPartitionDate( 0 );
					
			// create partition
			PartitionManage.createPartition();
			// Partitions are created first, then the key change and the index rebuild run against
			// them.
			PartitionManage.changedPartitionKey();
			PartitionManage.unusableIndexRebuild();
			
			// drop procedure
			dropProcedure();
		}
		else if(XmConfig.isPostgresql() )
		{
			// create procedure
			createProcedure();
			insertApmWebEnvChangedPartitionDate( 0 );
			XmLoadData.loadDBList();
			
			try
			{
				// db_ids is passed to the schema initialization and partition creation and is
				// walked by the loop below; an exception anywhere in this block is printed and the
				// loop still runs.
				XmLoadData.loadDBInitializeList(db_ids);
					
				int ret = PostgresqlSchema.MXG_SCHEMA_INITIALIZE(db_ids, XmConfig.database_user);
				System.out.println(" postgresql. initialize schema ("+ret+")");
				
				// create partition
				PartitionManage.createPartition(db_ids, false);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}					
			try {
				// Short pause between steps; an interruption is ignored and the run continues.
				Thread.sleep(300);
			} catch (InterruptedException e1) {
			}
			
			// db_info[0] is the schema name. The four steps run in order for each schema, and each
			// commits on its own, so a failure in one step stops neither the remaining steps nor
			// the next schema.
			Iterator<Integer> itr = db_ids.keySet().iterator();
			int db_id = 0;
			String[] db_info = null;
			while(itr.hasNext())
			{
				db_id = itr.next();
				db_info = db_ids.get(db_id);
				
				System.out.println("=============================================================");
				System.out.println("Schema:"+db_info[0]+", db_id="+db_id);
				System.out.println("=============================================================");
				
				// The triggers are created before the old-part-key statement and dropped after it,
				// so they exist only around that statement.
				createTrigger( db_info[0] );
				createTriggerOnTable( db_info[0] );
				deleteOldPartKey( db_info[0] );
				
				dropTrigger( db_info[0] );
				
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
			}
		}
		else
		{
			System.exit(1);
		}
		System.out.println("Finish.");
	}
	
	/**
	 * Runs the drop-trigger SQL for one schema in its own transaction while a Progress thread
	 * prints dots. On SQLException it stops the dots, rolls back and prints the trace, and the
	 * error is not rethrown. It always ends with a 300 ms pause.
	 */
	public static void dropTrigger( String schema_name )
	{
		Connection conn = null;
		Statement stmt = null;

		Progress ps = null;
		long start_time = System.currentTimeMillis();	
		
		try {
			System.out.println("DROP TRIGGER "+schema_name+" Start.");
			
			ps = new Progress();
			(new Thread(ps)).start();

			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate( XmSQL.getQry_drop_trigger(schema_name) );			
			conn.commit();
			
			// The dots are stopped before the newline and the end message, so the message and its
			// elapsed time in milliseconds print after the dot line.
			ps.stopProgress();
			System.out.println();
			System.out.println("DROP TRIGGER "+schema_name+" End. elapse="+(System.currentTimeMillis() - start_time)+"ms");
			System.out.println("-------------------------------------------------------------");
		} catch (SQLException e) {
			ps.stopProgress();
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {}
			
			e.printStackTrace();			
		}
		finally{
			ps = null;
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}
		
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Same pattern as dropTrigger, running the create-trigger SQL for the schema.
	 */
	public static void createTrigger( String schema_name )
	{
		Connection conn = null;
		Statement stmt = null;

		Progress ps = null;
		long start_time = System.currentTimeMillis();	
		
		try {
			System.out.println("CREATE TRIGGER "+schema_name+" Start.");
			
			ps = new Progress();
			(new Thread(ps)).start();

			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate( XmSQL.getQry_create_trigger(schema_name) );			
			conn.commit();
			
			ps.stopProgress();
			System.out.println();
			System.out.println("CREATE TRIGGER "+schema_name+" End. elapse="+(System.currentTimeMillis() - start_time)+"ms");
			System.out.println("-------------------------------------------------------------");
		} catch (SQLException e) {
			ps.stopProgress();
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {}
			
			e.printStackTrace();			
		}
		finally{
			ps = null;
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}

		
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Same pattern as dropTrigger, running XmSQL.getQry_create_trigger_on_table for the schema.
	 */
	public static void createTriggerOnTable( String schema_name )
	{
		Connection conn = null;
		Statement stmt = null;

		Progress ps = null;
		long start_time = System.currentTimeMillis();	
		
		try {
			System.out.println("CREATE TRIGGER ON TABLE "+schema_name+" Start.");
			
			ps = new Progress();
			(new Thread(ps)).start();

			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate( XmSQL.getQry_create_trigger_on_table(schema_name) );			
			conn.commit();
			
			ps.stopProgress();
			System.out.println();
			System.out.println("CREATE TRIGGER ON TABLE "+schema_name+" End. elapse="+(System.currentTimeMillis() - start_time)+"ms");
			System.out.println("-------------------------------------------------------------");
		} catch (SQLException e) {
			ps.stopProgress();
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {}
			
			e.printStackTrace();			
		}
		finally{
			ps = null;
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}

		
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * Same pattern as dropTrigger, running the delete-old-part-key SQL for the schema between
	 * trigger creation and trigger drop.
	 */
	public static void deleteOldPartKey( String schema_name )
	{
		Connection conn = null;
		Statement stmt = null;

		Progress ps = null;
		long start_time = System.currentTimeMillis();	
		
		try {
			System.out.println("CHANGED OLD_PART_KEY "+schema_name+" Start.");
			
			ps = new Progress();
			(new Thread(ps)).start();

			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate( XmSQL.getQry_delete_old_part_key(schema_name) );			
			conn.commit();
			
			ps.stopProgress();
			System.out.println();
			System.out.println("CHANGED OLD_PART_KEY "+schema_name+" End. elapse="+(System.currentTimeMillis() - start_time)+"ms");
			System.out.println("-------------------------------------------------------------");
		} catch (SQLException e) {
			ps.stopProgress();
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {}
			
			e.printStackTrace();			
		}
		finally{
			ps = null;
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}

		
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}	
	
	/**
	 * Inserts the CHANGED_PARTITION_DATE row only when no row with that key exists, then reads
	 * back and prints the stored value. date is a count of days before today. With 0 the Oracle
	 * value is TRUNC( SYSDATE ) and the PostgreSQL value is current_date. With 3 the Oracle value
	 * is TRUNC( SYSDATE -3) and PostgreSQL uses current_timestamp minus the interval, cast to a
	 * date.
	 */
	public static void insertApmWebEnvChangedPartitionDate( int date )
	{
		String sql = "INSERT INTO apm_web_env (env_key, value, category)\n" +
					 "SELECT 'CHANGED_PARTITION_DATE', TRUNC( SYSDATE "+ (date > 0 ? "-"+date : "")+"), 0"+"\n"+
					 "FROM DUAL"+"\n"+
					 "WHERE NOT EXISTS ( SELECT 1 FROM apm_web_env WHERE env_key = 'CHANGED_PARTITION_DATE')";
		
		// PostgreSQL needs no DUAL, so its SELECT has no FROM clause; every other type, Tibero
		// included, uses the Oracle text.
		if( XmConfig.isPostgresql() )
		{
			sql = "INSERT INTO apm_web_env (env_key, value, category)\n" +
			 	  "SELECT 'CHANGED_PARTITION_DATE', "+ (date > 0 ? "(current_timestamp - interval '"+date+"day')::date" : "current_date")+", 0"+"\n"+
			 	  "WHERE NOT EXISTS ( SELECT 1 FROM apm_web_env WHERE env_key = 'CHANGED_PARTITION_DATE')";
			
		}
		
		Connection conn = null;
		Statement stmt = null;		
		try {
			conn = XmCommon.getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			// The insert is committed before the read-back, so a failing query below does not undo
			// it.
			conn.commit();	

			Statement stmt2 = null;
			ResultSet rs = null;
			
			try
			{
				stmt2 = conn.createStatement();
				rs = stmt2.executeQuery("select value from apm_web_env WHERE ENV_KEY = 'CHANGED_PARTITION_DATE'");
				if( rs.next() )
					System.out.println("Insert APM_WEN_ENV , ENV_KEY="+"CHANGED_PARTITION_DATE, VALUE="+rs.getString(1) );
			}
			catch(SQLException se)
			{
				se.printStackTrace();
			}
			finally
			{
				if ( rs != null )
				{
					try {
						rs.close();
						rs = null;
					} catch (SQLException e) {
					}						
				}
				if ( stmt2 != null )
				{
					try {
						stmt2.close();						
						stmt2 = null;
					} catch (SQLException e) {
					}					
				}			
			}
		} catch (SQLException e) {
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {
			}
			// A unique-constraint error means the row already exists, so nothing is printed for
			// it.
			if( !UniqueConstraint.contains(e) )
				e.printStackTrace();			
		}
		finally {
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}			
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}				
	}
	
	/**
	 * Procedure 생성
	 * 
	 */
	public static void createProcedure()
	{
		// Executes each script in XmProcedure.scripts. Element 1 is the SQL and element 0 is the
		// name used in error messages, and null entries are skipped. Each script commits or rolls
		// back by itself, so one failure does not stop the rest, and already-exists errors are not
		// printed. Only a failure to open the connection or the statement reaches the outer catch.
		Connection conn = null;
		Statement stmt = null;
		try
		{
			conn = XmCommon.getConnection();			
			stmt = conn.createStatement();
			
			{
				String[] procedure = null;
				for( int ix = 0, len = XmProcedure.scripts.size(); ix < len; ix++)
				{
					try
					{
						procedure = XmProcedure.scripts.get(ix);
						
						if( procedure != null )
						{					
							stmt.executeUpdate(procedure[1]);
							conn.commit();
						}						
					}
					catch( SQLException e )
					{
						try {
							conn.rollback();
						} catch (SQLException e1) {
						}
						if( !ObjAlreadyExists.contains(e) )
							System.out.println(procedure[0]+" Error "+e.getMessage());
					}
				}				
			}
		}
		catch( SQLException e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}
		}
	}
	
	/**
	 * Procedure 삭제
	 * 
	 */
	public static void dropProcedure()
	{
		// A does-not-exist error is not printed, so the drop is silent when the procedure is
		// absent.
		Connection conn = null;
		Statement stmt = null;
		String sSql = null;
			
		try {
			conn = XmCommon.getConnection();
			
			sSql = "DROP PROCEDURE MXG_CHANGED_PARTITION_KEY";
			
			stmt = conn.createStatement();
			stmt.executeUpdate( sSql );
			conn.commit();
		} catch (SQLException e) {
			try {
				if ( conn != null )
					conn.rollback();
			} catch (SQLException e1) {
			}			
			if( !ObjDoesNotExists.contains(e) )
				System.out.println("DROP PROCEDURE MXG_CHANGED_PARTITION_KEY"+", Error "+e.getMessage());
		}
		finally
		{
			if ( stmt != null )
			{
				try {
					stmt.close();						
					stmt = null;
				} catch (SQLException e) {
				}
			}
			if ( conn != null ) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {
				}
			}		
		}
	}
	

}
