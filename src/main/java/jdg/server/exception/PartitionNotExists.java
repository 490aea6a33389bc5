/*
 * Returns true only when Oracle reports error code 14400. Every other case returns false,
 * including the PostgreSQL message matches, which also return false.
 */
package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

public class PartitionNotExists {

    private static final int ORACLE_ERRCODE_14400   = 14400;
    
    public static boolean contains(SQLException e) {
		if (XmConfig.isOracle()) {
		    int errcode = e.getErrorCode();
			if (errcode == ORACLE_ERRCODE_14400) { 
			    return true;
		    }
    	} else if (XmConfig.isPostgresql()) {
    		if (e.getMessage().contains("Partition key does not existed")
    				|| e.getMessage().contains("does not exist")) {
				return false;
    		}
    	}

    	return false;
    }
}
