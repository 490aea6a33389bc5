/*
 * Provides partition maintenance for the monitoring repository database: it builds numeric
 * partition keys and names from a date and a db id, and runs the stored procedures that create
 * partitions, change partition keys and rebuild unusable indexes. Oracle and Tibero go through a
 * single procedure call. PostgreSQL is handled one schema at a time, and schemas whose creation
 * timed out are kept in create_partition_again for a later retried call. Both create paths record
 * the current day of month in DGServer.last_partition_create, but only when their work gets
 * through without an SQLException.
 */
package jdg.server.manage;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jdg.server.DGServer;
import jdg.server.Progress;
import jdg.server.XmCommon;
import jdg.server.XmConfig;

import xmCommon.CommonUtil;

public class PartitionManage {
	
	private static final String _STEP_ = "[PARTITION MANAGE]";
	
	/**
	 * Index positions in the partition_history counter array of the PostgreSQL create path.
	 */
	private static final byte PARTITION_TOTAL_CNT = 0;
	private static final byte PARTITION_SUCCESS_CNT = 1;
	private static final byte PARTITION_TIMEOUT_CNT = 2;
	private static final byte PARTITION_ALREADY_CREATED_CNT = 3;
	
	//persist schema list to create partition again when create partition is timeout 
	public static ConcurrentHashMap<Integer, String[]> create_partition_again = new ConcurrentHashMap<Integer, String[]>();
	/**
	 * Map from db id to schema info, of the same shape as create_partition_again.
	 */
	public static ConcurrentHashMap<Integer, String[]> drop_partition_again = new ConcurrentHashMap<Integer, String[]>(); 
	
	/**
	 * Masks the byte with 0xFF so that ids 128 to 255 stay positive instead of becoming negative
	 * ints.
	 */
	public static long getPartitionKey(long time, byte db_id)	{
		return getPartitionKey532(time, db_id&0xFF);
	}
	
	public static long getPartitionKey532(long time, int db_id)	{
		// Shifts the yyMMdd digits left by three decimal places and adds db_id in the last three,
		// so db_id 7 on date digits D gives D*1000+7; this needs db_id to be 0 to 999 for the two
		// parts not to overlap.
		return Long.parseLong(CommonUtil.formatDateTime("yyMMdd", new Date(time)))*1000 + db_id;	
	}
	
	/**
	 * Same key as the time-based overload, but it takes the yyMMdd digits as text; non-numeric
	 * text throws NumberFormatException.
	 */
	public static long getPartitionKey532(String partition_date, int db_id)	{
		return Long.parseLong(partition_date)*1000 + db_id;	
	}
	
	public static String getPartitionName(String partition_date, int db_id)	{
		return new StringBuilder("P").append(getPartitionKey532(partition_date, db_id)).toString();
	}

	/**
	 * Does nothing unless the repository is Oracle or Tibero and partitioning is enabled; it owns
	 * the connection and closes it whether or not the call fails.
	 */
	public static void createPartition()
	{
		
		if(!XmConfig.isOracle() && !XmConfig.isTibero()) {
			return;
		}
		
		if(!XmConfig.partitioned) {
			return;
		}
		
		Connection conn = null;
		try {
			conn = XmCommon.getConnection();
			createPartition(conn);	
		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {
			if(conn != null) {
				try {
					conn.close();conn = null;
				} catch (SQLException e) {}
			}
		}
		
	}
	
	private static void createPartition(Connection conn) {
		
		final long start_time = System.currentTimeMillis();
		
		CallableStatement cstmt = null;
		
		// Read before the procedure runs, so the recorded day is the day the call started even if
		// it runs past midnight.
		final Calendar cur_time = Calendar.getInstance();

		try {
			
			cstmt = conn.prepareCall("{ call mxg_partition_create }");
			cstmt.executeUpdate();
			conn.commit();
			
			// Set only after a successful commit; on failure the catch rolls back and leaves the
			// previous day in place.
			DGServer.last_partition_create = cur_time.get(Calendar.DAY_OF_MONTH);
			
			System.out.println(new StringBuilder("CREATE PARTITION. elapsed=").append(System.currentTimeMillis()-start_time).append("ms").toString());
			
		} catch (final SQLException e) {
			try {conn.rollback();} catch (final SQLException e2) {}
			e.printStackTrace();
		} finally {
			if(cstmt != null) {
				try {
					cstmt.close();
					cstmt = null;
				} catch (SQLException e) {}
			}
		}
		
	}
	
	/**
	 * PostgreSQL only: calls MXG_PARTITION_CREATE per schema and sorts each result code; codes
	 * below zero other than -9 are counted only in the total.
	 */
	public static void createPartition(Map<Integer, String[]> map_schemas, boolean retry) {
		if(!XmConfig.isPostgresql()) {
			return;
		}
		
		if(retry) {
			System.out.println(new StringBuilder(_STEP_).append(" Create Partition Again. Schema List: ").append(map_schemas.keySet().toString()).toString());
		}
		
		final long start_time = System.currentTimeMillis();
		
		//partition history
		final int[] partition_history = new int[4];
		
		final Calendar cur_time = Calendar.getInstance();

		Connection conn = null;
		try {
			conn = XmCommon.getConnection();
			
			// Auto-commit makes each schema's partition creation durable on its own, so one
			// failing schema does not undo the others.
			conn.setAutoCommit(true);
			
			int db_id = 0;
			String[] db_info = null;
			int ret;
			
			partition_history[PARTITION_TOTAL_CNT] = map_schemas.size();
			
			Iterator<Integer> itr = map_schemas.keySet().iterator();
			while(itr.hasNext()) {
				db_id = itr.next();
				db_info = map_schemas.get(db_id);

				// Element 0 of the db info array holds the schema name, matching
				// XmConst.DB_IDS_SCHEMA_NAME.
				String schemaname = db_info[0];
				
				ret = PostgresqlSchema.MXG_PARTITION_CREATE(conn, schemaname);
				
				if(ret > 0) {
					partition_history[PARTITION_SUCCESS_CNT] += 1; 
					System.out.println(new StringBuilder(_STEP_).append(" Create Partition Schema: ").append(schemaname).append(" result: ").append(ret).append(", retry: ").append(retry).toString());
					
					// Removes a schema that earlier timed out once it succeeds; the
					// ConcurrentHashMap iterator tolerates this even when map_schemas is
					// create_partition_again itself.
					if(create_partition_again.containsKey(db_id)) {
						create_partition_again.remove(db_id);
					}
				} else if(ret == -9) {
					//timeout: keep the schema for a later retry
					create_partition_again.put(db_id, db_info);
					partition_history[PARTITION_TIMEOUT_CNT] += 1;
				} else if(ret == 0) {
					partition_history[PARTITION_ALREADY_CREATED_CNT] += 1;
				}
			}
			
			// Updated even when some schemas timed out, since those are kept for the retry map
			// rather than blocking the daily mark.
			DGServer.last_partition_create = cur_time.get(Calendar.DAY_OF_MONTH);
			
			System.out.println(new StringBuilder(_STEP_).append(" CREATE PARTITION. Total=").append(partition_history[PARTITION_TOTAL_CNT]).append(", Success=").append(partition_history[PARTITION_SUCCESS_CNT])
							.append(", Timeout=").append(partition_history[PARTITION_TIMEOUT_CNT]).append(", Already=").append(partition_history[PARTITION_ALREADY_CREATED_CNT])
							.append(", elapsed=").append(System.currentTimeMillis()-start_time).append("ms, retry=").append(retry).toString());
			
		} catch (final SQLException e) {
			e.printStackTrace();
		} finally {

			if(conn != null) {
				try {
					conn.close();conn = null;
				} catch (SQLException e) {}
			}
		}		
	}	
	
	public static void changedPartitionKey()
	{
		// Oracle only; a Progress task runs on its own thread while the long procedure executes
		// and is stopped on both success and SQLException.
		if(!XmConfig.isOracle()) {
			return;
		}
		
		Connection conn = null;
		CallableStatement cstmt = null;
		
		final long start_time = System.currentTimeMillis();
		
		Progress ps = null;
		
		try {
			
			System.out.println("MXG_CHANGED_PARTITION_KEY Start.");
			
			ps = new Progress();
			// A failure to start the progress thread is ignored so the procedure still runs.
			try {
				new Thread(ps).start();
			} catch (Exception e) {}
			
			conn = XmCommon.getConnection();
			cstmt = conn.prepareCall("{ call MXG_CHANGED_PARTITION_KEY }");
			cstmt.executeUpdate();
			conn.commit();
			
			ps.stopProgress();
			System.out.println();

			System.out.println("MXG_CHANGED_PARTITION_KEY End. elapsed="+(System.currentTimeMillis()-start_time)+"ms");
			
		} catch (final SQLException se) {
			ps.stopProgress();
			try {conn.rollback();} catch(final Exception ee) {}
			se.printStackTrace();
		} finally {
			
			if(cstmt != null) {
				try {
					cstmt.close();
					cstmt = null;
				} catch (SQLException e) {}
			}
			
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {}
			}		
		}		
	}
	
	public static void unusableIndexRebuild()
	{
		if(!XmConfig.isOracle()) {
			return;
		}
		
		Connection conn = null;
		CallableStatement cstmt = null;
		
		final long start_time = System.currentTimeMillis();
		
		try {

			conn = XmCommon.getConnection();
			cstmt = conn.prepareCall("{ call mxg_rebuild_unusable_indexes }");
			// Limits the rebuild call to 60 seconds; a timeout arrives as an SQLException and
			// triggers rollback.
			cstmt.setQueryTimeout(60);
			cstmt.executeUpdate();
			conn.commit();
			
			System.out.println("MXG_REBUILD_UNUSABLE_INDEXES. elapsed="+(System.currentTimeMillis()-start_time)+"ms");
			
		} catch (final SQLException se) {
			try {conn.rollback();} catch(final Exception ee) {}
			se.printStackTrace();
		} finally {
			
			if(cstmt != null) {
				try {
					cstmt.close();
					cstmt = null;
				} catch (SQLException e) {}
			}
			
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch (SQLException e) {}
			}		
		}		
	}	
}
