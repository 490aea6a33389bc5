package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

/**
 * Repository 에서 정상 상태를 판별하는 클래스
 */
public class AvailableRepository {

	private static final int	ORACLE_ERRCODE_00020 	= 20;
    private static final int	ORACLE_ERRCODE_01034  	= 1034;
    private static final int	ORACLE_ERRCODE_17002 	= 17002;
    private static final int	ORACLE_ERRCODE_27101 	= 27101;
    
    private static final int	ORACLE_SQLSTATE_08000 	= 8000;
    private static final int	ORACLE_SQLSTATE_08006 	= 8006;
    private static final int	ORACLE_SQLSTATE_99999 	= 99999;

	private static final String POSTGRESQL_SQLSTATE_08000 = "08000"; //CONNECTION EXCEPTION
	private static final String POSTGRESQL_SQLSTATE_08003 = "08003"; //CONNECTION DOES NOT EXISTS
	private static final String POSTGRESQL_SQLSTATE_08006 = "08006"; //CONNECTION FAILURE
	private static final String POSTGRESQL_SQLSTATE_08001 = "08001"; //SQLCLIENT UNABLE TO ESTABLISH SQLCONNECTION
	private static final String POSTGRESQL_SQLSTATE_08004 = "08004"; //SQLSERVER REJECTED ESTABLISHMENT OF SQLCONNECTION	
	private static final String POSTGRESQL_SQLSTATE_08007 = "08007"; //TRANSACTION RESOLUTION UNKNOWN
	private static final String POSTGRESQL_SQLSTATE_08P01 = "08P01"; //PROTOCOL VIOLATION
	private static final String POSTGRESQL_SQLSTATE_57P01 = "57P01"; //ADMIN SHUTDOWN
	private static final String POSTGRESQL_SQLSTATE_57P02 = "57P02"; //CRASH SHUTDOWN
	private static final String POSTGRESQL_SQLSTATE_57P03 = "57P03"; //CANNOT CONNECT NOW
	private static final String POSTGRESQL_SQLSTATE_57P04 = "57P04"; //DATABASE DROPPED
	
    /**
     * Repository 가 사용 가능한 상태인지 확인한다.
     * @param  e 발생한 {@code SQLException} 예외객체
     * @return Repository 가 사용 가능하면 {@code true}, 단절되었으면 {@code false}
     */
    public static boolean contains(SQLException e) {
    	// Any type other than Oracle or PostgreSQL, such as Tibero, always counts as available.
    	if (XmConfig.isOracle()) {
		    int errcode = e.getErrorCode();
		    // These Oracle codes mean disconnected only when the SQLSTATE also matches one of the
		    // values below.
		    if (errcode == ORACLE_ERRCODE_00020
						||  errcode == ORACLE_ERRCODE_01034
						||  errcode == ORACLE_ERRCODE_17002
						||  errcode == ORACLE_ERRCODE_27101) {
				try {
				    // SQLSTATE is compared as a number, e.g. "08006" parses to 8006. A null or
				    // non-numeric SQLSTATE makes parseInt throw, and that case counts as
				    // available.
				    int sqlstate = Integer.parseInt(e.getSQLState());
						if (sqlstate != ORACLE_SQLSTATE_08000 && sqlstate != ORACLE_SQLSTATE_08006 && sqlstate != ORACLE_SQLSTATE_99999) {
							return true;
						}
						else {
							return false;
						}
				} catch (Exception e1) {// INVALID SQLSTATE
						// 정상적인 경우 처리
				    return true;
				}
		    }
    	} else if (XmConfig.isPostgresql()) {
			// Exact string match. A null SQLSTATE matches nothing and falls through to true.
			String sqlstate = e.getSQLState();
			if ( POSTGRESQL_SQLSTATE_08000.equals(sqlstate) || POSTGRESQL_SQLSTATE_08003.equals(sqlstate) 
					|| POSTGRESQL_SQLSTATE_08006.equals(sqlstate) || POSTGRESQL_SQLSTATE_08001.equals(sqlstate)
					|| POSTGRESQL_SQLSTATE_08004.equals(sqlstate) || POSTGRESQL_SQLSTATE_08007.equals(sqlstate)
					|| POSTGRESQL_SQLSTATE_08P01.equals(sqlstate) || POSTGRESQL_SQLSTATE_57P01.equals(sqlstate)
					|| POSTGRESQL_SQLSTATE_57P02.equals(sqlstate) || POSTGRESQL_SQLSTATE_57P03.equals(sqlstate)
					|| POSTGRESQL_SQLSTATE_57P04.equals(sqlstate) ) {
				return false;
			}
		}

	// Any error not recognized above leaves the repository usable.
	return true;
    }
}
