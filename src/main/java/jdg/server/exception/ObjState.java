/*
 * Keeps the message fragments that ObjAlreadyExists and ObjDoesNotExists search for. The class is
 * package-private, so only code in this package reaches the constants.
 */
package jdg.server.exception;

class ObjState {

    protected static final String ORACLE_ERROR_27477	= "ORA-27477";
    protected static final String ORACLE_ERROR_00942	= "ORA-00942";
    protected static final String ORACLE_ERROR_00955	= "ORA-00955";
    protected static final String ORACLE_ERROR_DOES_NOT_EXIST	= "ORA-01418";

    protected static final String POSTGRESQL_ERROR_ALREADY_EXISTS	= "already exists";
    protected static final String POSTGRESQL_ERROR_DOES_NOT_EXIST	= "does not exist";
}
