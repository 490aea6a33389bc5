/*
 * Returns false when a SQLException matches the listed storage errors and true otherwise. Under
 * Oracle, codes 1653, 1658, 1683 and 1688 give false only when the SQLSTATE parses to 72000. Under
 * PostgreSQL, SQLSTATE 53100 gives false.
 */
package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

class AvailableStorage {

    private static final int    ORACLE_ERRCODE_01653    = 1653;
    private static final int    ORACLE_ERRCODE_01658    = 1658;
    private static final int    ORACLE_ERRCODE_01683    = 1683;
    private static final int    ORACLE_ERRCODE_01688    = 1688;

    private static final int    ORACLE_SQLSTATE_72000   = 72000;

	private static final String POSTGRESQL_SQLSTATE_53100 = "53100";

    public static boolean contains(SQLException e) {
		if (XmConfig.isOracle()) {
		    int errcode = e.getErrorCode();
		    if (errcode == ORACLE_ERRCODE_01653
				    || errcode == ORACLE_ERRCODE_01658
				    || errcode == ORACLE_ERRCODE_01683
				    || errcode == ORACLE_ERRCODE_01688) { 
				
			    // A null or non-numeric SQLSTATE makes parseInt throw, which lands in the catch
			    // and returns true. A SQLSTATE of "72000" parses to 72000.
			    try {
				    int sqlstate = Integer.parseInt(e.getSQLState());
						if (sqlstate != ORACLE_SQLSTATE_72000) {
					    return true;
						} else {
							return false;
						}
				} catch (Exception e1) {// INVALID SQLSTATE
					return true;
				}
			}
		} else if ( XmConfig.isPostgresql() ) {
			String sqlstate = e.getSQLState();
			if ( POSTGRESQL_SQLSTATE_53100.equals(sqlstate) ) {
				return false;
			}
		}
		
		// Reached by unlisted Oracle codes, by other PostgreSQL states and by every other database
		// type.
		return true;
    }
}
