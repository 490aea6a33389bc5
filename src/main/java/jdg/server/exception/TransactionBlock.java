package jdg.server.exception;

import java.sql.SQLException;

import jdg.server.XmConfig;

public class TransactionBlock {

	private static final String POSTGRESQL_SQLSTATE_25P02 = "25P02";
	private static final String POSTGRESQL_TXN_ABORTED = "current transaction is aborted";
	
    /**
     * Only PostgreSQL is checked. The SQLSTATE test comes first, and the message text also catches
     * the case where SQLSTATE is absent.
     */
    public static boolean contains(SQLException e) {
		if (XmConfig.isPostgresql()) {
			String sqlstate = e.getSQLState();
			//현재 트랜잭션은 종료되었으며 트랜잭션 블록 이후의 코드는 처리되지 않습니다.
			if ( POSTGRESQL_SQLSTATE_25P02.equals(sqlstate) ) {
				return true;
			}
			
			String msg = e.getMessage();
			//현재 트랜잭션은 종료되었으며 트랜잭션 블록 이후의 코드는 처리되지 않습니다.
			if ( msg != null && msg.contains(POSTGRESQL_TXN_ABORTED) ) {
				return true;
			}
		}
		
		return false;
    }
}
