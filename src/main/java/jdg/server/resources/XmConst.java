/*
 * Holds shared constants: index positions into the server's fixed-layout arrays, time spans in
 * milliseconds, database parameter names, mode codes and result codes. Each group of index
 * constants runs from 0 and is paired with a field count where the array size is fixed, so code
 * that adds a slot must update the count too.
 */
package jdg.server.resources;

/** Class for const variables
 * 
 */
public class XmConst {
	
	public static final byte DG_LIST_IP = 0;
	public static final byte DG_LIST_PORT = 1;

	public static final String PARAM_SESSION_CACHED_CURSORS = "session_cached_cursors";
	public static final String PARAM_COMMIT_WRITE = "commit_write";
	public static final String PARAM_STATISTICS_LEVEL = "statistics_level";
	
	public static final int DB_IDS_SCHEMA_NAME = 0;
	public static final int DB_IDS_ORA_VERSION = 1;
	public static final int DB_IDS_SID = 2;

	/**
	 * Time spans are in milliseconds; the L suffix forces long arithmetic, so ONE_DAY is
	 * 86,400,000.
	 */
	public static final long MINUTE = 60 * 1000L;
	public static final long TEN_MINUTE = 10 * 60 * 1000L;
	public static final long HOUR = 60 * 60 * 1000L;
	public static final long ONE_DAY = 24 * HOUR;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final long MEGABYTE = 1024 * 1024L;
    
	public static final String ZERO64 = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
	public static final String ZERO20 = "0000000000000000000000000000000000000000";
	public static final String ZERO8 = "0000000000000000";
	public static final String ZERO4 = "00000000";
	public static final String ZERO1 = "0";
	public static final byte ZERO = 0;
	
	//field delimeter
	public static final char FIELD_DELIMITER = 17;
	
	//conn info
	public static final byte IDX_CONNINFO_HOSTIP = 1;
	/**
	 * Connection info fields start at index 1.
	 */
	public static final byte IDX_CONNINFO_LSNRPORT = 2;
	public static final byte IDX_CONNINFO_DBUSER = 3;
	public static final byte IDX_CONNINFO_PASSWD = 4;
	
	
	//SGA
	public static final byte IDX_SGA_LIST_FIXED_SIZE = 0;
	public static final byte IDX_SGA_LIST_VARIABLE_SIZE = 1;
	public static final byte IDX_SGA_LIST_DATABASE_BUFFERS = 2;
	public static final byte IDX_SGA_LIST_REDO_BUFFERS = 3;
	/**
	 * Array length for the four SGA index slots 0 to 3.
	 */
	public static final byte SGA_LIST_DATA_FIELD_COUNT = 4;

	
	//DB STAT HISTORY
	public static final byte CURRENT_FLAG = 0;
	public static final byte LAST_TEMP_VALUE = 1;
	
	public static final byte SUM_VALUE = 2;	
	public static final byte MAX_VALUE = 3;
	public static final byte POSTGRES_MAJOR_FLAG = 4;	
	
	public static final byte IDX_DB_STAT_SIGMA_VALUE = 0;
	public static final byte IDX_DB_STAT_DIFF_VALUE = 1;
	public static final byte IDX_DB_STAT_AVG_VALUE = 2;
	public static final byte IDX_DB_STAT_MAX_VALUE = 3;
	public static final byte IDX_DB_STAT_MAJOR_FLAG = 4; //if major value is 1
	public static final byte MAJOR_FLAG = 1;
	/**
	 * Five slots, matching IDX_DB_STAT_SIGMA_VALUE through IDX_DB_STAT_MAJOR_FLAG (0 to 4).
	 */
	public static final byte DB_STAT_DATA_FIELD_COUNT = 5;
	

	//DB WAIT TEMP
	public static final byte IDX_EVENT_ID = 0;
	public static final byte IDX_WAIT_TIME = 1;
	public static final byte IDX_WAIT_TIMEOUT = 2;
	public static final byte IDX_WAIT_COUNT = 3;
	public static final byte DB_WAIT_TEMP_DATA_FIELD_COUNT = 4;
	
	//DB WAIT TEMP 10 MIN
	public static final byte SQL_WAIT_10MIN_DATA_FIELD_COUNT = 2;
	
	//DB WAIT LAST TEMP 
	public static final byte IDX_LAST_WAIT_TIME_TEMP = 0;
	/**
	 * Temporary and stored values alternate for time, timeout and count, in slots 0 to 5; slot 6
	 * holds the summed wait time, so the array needs at least seven slots.
	 */
	public static final byte IDX_LAST_WAIT_TIME = 1;
	public static final byte IDX_LAST_WAIT_TIMEOUT_TEMP = 2;
	public static final byte IDX_LAST_WAIT_TIMEOUT = 3;
	public static final byte IDX_LAST_WAIT_COUNT_TEMP = 4;
	public static final byte IDX_LAST_WAIT_COUNT = 5;
	
	public static final byte IDX_SIGMA_WAIT_TIME = 6;
	
	//DB WAIT
	public static final byte IDX_DB_WAIT_EVENT_ID = 0;
	/**
	 * A DB wait row keeps the event id in slot 0, then sums (1 to 3), differences (4 to 6) and
	 * averages (7 to 9), each in time, timeout and count order.
	 */
	public static final byte IDX_DB_WAIT_SIGMA_WAIT_TIME = 1;
	public static final byte IDX_DB_WAIT_SIGMA_WAIT_TIMEOUT = 2;
	public static final byte IDX_DB_WAIT_SIGMA_WAIT_COUNT = 3;
	
	public static final byte IDX_DB_WAIT_DIFF_WAIT_TIME = 4;
	public static final byte IDX_DB_WAIT_DIFF_WAIT_TIMEOUT = 5;
	public static final byte IDX_DB_WAIT_DIFF_WAIT_COUNT = 6;
	
	public static final byte IDX_DB_WAIT_AVG_WAIT_TIME = 7;
	public static final byte IDX_DB_WAIT_AVG_WAIT_TIMEOUT = 8;
	public static final byte IDX_DB_WAIT_AVG_WAIT_COUNT = 9;
	
	/**
	 * Ten slots, covering indices 0 to 9.
	 */
	public static final byte DB_WAIT_DATA_FIELD_COUNT = 10;
	

	//OS STAT
	public static final byte IDX_OS_STAT_MAX_VALUE = 0;
	public static final byte IDX_OS_STAT_AVG_VALUE = 1;
	public static final byte OS_STAT_DATA_FIELD_COUNT = 2;
	
	//SQL HISTORY RESOURCE TEMP
	public static final byte LAST_LOGICAL_READS = 0;
	public static final byte LAST_PHYSICAL_READS = 1;
	public static final byte LAST_PARSE_COUNT_HARD = 2;
	public static final byte LAST_PARSE_COUNT_TOTAL = 3;
	public static final byte LAST_BLOCK_CHANGE = 4;
	public static final byte LAST_EXECUTIONS = 5;
	public static final byte LAST_USED_TIME = 6;
	

	/**
	 * Filter modes are 1 to 3, so 0 is not a valid mode.
	 */
	public static final byte FILTER_MODE_EXCLUDE = 1;
	public static final byte FILTER_MODE_INCLUDE = 2;
	public static final byte FILTER_MODE_ALL = 3;
	
	//pg_vacuum's parameter
	public static final String PG_PUBLIC = "public";
	public static final String VACUUM = "VACUUM";
	public static final String VACUUM_FULL = "VACUUM FULL";
	
	/**
	 * Result codes for a vacuum run: 1 on success, -1 on failure.
	 */
	public static final byte PG_VACUUM_SUCCESS = 1;
	public static final byte PG_VACUUM_FAILED = -1;
	
	//alert user mode
	public static final byte USER_ALERT_ALL = 0;
	public static final byte USER_ALERT_NEW = 1;
	public static final byte USER_ALERT_DEL = 2;
	
	/**
	 * Byte values 0 (NUL) and 32 (ASCII space).
	 */
	public static final byte DECIMAL_NULL = 0;
	public static final byte DECIMAL_SPACE = 32;
	
}
