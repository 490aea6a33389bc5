/*
 * Reports whether an exception's message contains an already-exists marker: ORA-27477 or ORA-00955
 * under Oracle, or "already exists" under PostgreSQL. Matching is case-sensitive substring search.
 * A null exception, a null message or another database type gives false.
 */
package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

public class ObjAlreadyExists extends ObjState {

    /**
     * Object Already Exists
     * @param e SQLException obj
     * @return ORA-27477, ORA-00955
     */
    public static boolean contains(SQLException e) {
    	if (e == null) {
    		return false;
    	}
    	
    	String msg = null;
    	if ((msg = e.getMessage()) == null) {
    		return false;
    	}
    	
    	if (XmConfig.isOracle()) {
    		if (msg.contains(ORACLE_ERROR_27477)
    				|| msg.contains(ORACLE_ERROR_00955)) {
    			return true;
    		} 
    	} else if (XmConfig.isPostgresql()) {
    		if (msg.contains(POSTGRESQL_ERROR_ALREADY_EXISTS)) {
    			return true;
    		}
    	}
    	
    	return false;
    }
}
