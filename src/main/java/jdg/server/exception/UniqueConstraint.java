/*
 * Decides whether an exception's message signals a duplicate-key insert. Under Oracle it looks for
 * ORA-00001 or ORA-01452. Under PostgreSQL it looks for "duplicate key" or "is duplicated", and a
 * "Batch entry" wrapper is followed into its chained exception. Null input or another database
 * type gives false.
 */
package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

public class UniqueConstraint {

    private static final String ORACLE_ERROR_UNIQUE_CONSTRAINT	= "ORA-00001";
    private static final String ORACLE_ERROR_IS_DUPLICATED_DATA	= "ORA-01452";

    private static final String POSTGRESQL_ERROR_DUPLICATE_KEY  	= "duplicate key";
    private static final String POSTGRESQL_ERROR_IS_DUPLICATED	 	= "is duplicated";
    private static final String POSTGRESQL_ERROR_BATCH_ENTRY	 	= "Batch entry";
    
    /**
     * Unique Constraints when insert data to Database
     * @param e SQLException obj
     * @return msg is contain ORA-00001, ORA-01452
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
    		if (msg.contains(ORACLE_ERROR_UNIQUE_CONSTRAINT)
    				|| msg.contains(ORACLE_ERROR_IS_DUPLICATED_DATA)) {
    			return true;
    		} else {
    			return false;
    		}	    		
    	} else if (XmConfig.isPostgresql()) {
    		if (msg.contains(POSTGRESQL_ERROR_DUPLICATE_KEY)
    				|| msg.contains(POSTGRESQL_ERROR_IS_DUPLICATED)) {
    			return true;
    		} else if (msg.contains(POSTGRESQL_ERROR_BATCH_ENTRY)) {
    			// Follows the next-exception chain one link per call until a message matches,
    			// lacks "Batch entry", or the chain ends. The end gives null and therefore false.
    			return contains(e.getNextException());
    		}
    	}
	
    	return false;
    }
}
