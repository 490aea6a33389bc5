/*
 * Holds procedure scripts as {id, sql} pairs, appended by XmSQLStrings during load.
 */
package jdg.server.resources.sql;

import java.util.ArrayList;

public class XmProcedure {

	public static ArrayList<String[]> scripts = new ArrayList<String[]>();
	public static ArrayList<String[]> schema_scripts = new ArrayList<String[]>();

}
