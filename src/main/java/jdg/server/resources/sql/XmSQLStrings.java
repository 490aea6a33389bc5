/*
 * Reads the SQL resource scripts for the configured database and splits them into statements keyed
 * by --ID: lines. Statements from SQL_ scripts go into XmSQL's static fields by reflection, and
 * the others are appended to the XmProcedure lists. load() must run before any XmSQL getter or
 * XmProcedure list is used. Calling it again appends the procedures a second time, because
 * setQuery only adds to the lists.
 */
package jdg.server.resources.sql;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import jdg.server.XmConfig;

public class XmSQLStrings {

	public static final String REPLACEMENT_SCHEMA = "${schemaname}";
	/**
	 * Positions of the id and the SQL text in each String[2] that setQuery stores in the
	 * XmProcedure lists.
	 */
	public static final byte ID = 0;
	public static final byte SQL = 1;

	private static final String PROCEDURE_ORACLE = "ProcedureScriptOracle.sql";
	private static final String PROCEDURE_POSTGRES = "ProcedureScriptPostgres.sql";
	private static final String PROCEDURE_TIBERO = "ProcedureScriptTibero.sql";

	private static final String SQL_ORACLE = "SQL_Oracle.sql";
	private static final String SQL_POSTGRES = "SQL_Postgres.sql";
	private static final String SQL_TIBERO = "SQL_Tibero.sql";

	/**
	 * Created at the start of load(), before any script is parsed, and passed to Method.invoke for
	 * the XmSQL setters.
	 */
	private static Object objsql = null;

	/**
	 * Procedure ids containing this marker are never stored by setQuery.
	 */
	private static final String DEVELOPED = "$developed$";
	private static final String SQL_ID_BEGIN = "--ID:";
	private static final String SQL_ID_END = "#";
	private static final String LINE_COMMENT = "--";
	private static final String BLANK_LINE = "";
	private static final String BLOCK_COMMENT_BEGIN = "/*";
	private static final String BLOCK_COMMENT_END = "*/";

	public static void load() throws Exception {

		try {

			objsql = XmSQL.class.newInstance();

			// When none of the three database checks holds, nothing is loaded. In each branch the
			// procedure script is read before the SQL script.
			if (XmConfig.isOracle()) {

				load(PROCEDURE_ORACLE);
				load(SQL_ORACLE);

			} else if(XmConfig.isPostgresql()) {

				load(PROCEDURE_POSTGRES);
				load(SQL_POSTGRES);

			} else if(XmConfig.isTibero()) {

				load(PROCEDURE_TIBERO);
				load(SQL_TIBERO);
			}

		} catch ( Exception e ) {
			throw e;
		}

	}

	private static void load( String script_type ) throws Exception {

		String line = null;
		String id = null;
		StringBuffer sql = null;

		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;

		try {

			is = XmSQLStrings.class.getResourceAsStream(script_type);
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			while ( (line = br.readLine()) != null ) {

				if (line.startsWith(SQL_ID_BEGIN)) {

					if (sql != null) {

						setQuery(script_type, id, sql.toString());
						id = null;
						sql = null;
					}

					// The id is the text between the five-character --ID: marker and the last #,
					// so "--ID:Qry_drop_trigger#" gives "Qry_drop_trigger". A line with no # makes
					// substring throw.
					id = line.substring(line.indexOf(SQL_ID_BEGIN)+5, line.lastIndexOf(SQL_ID_END));
					continue;

				} else if ( line.startsWith(LINE_COMMENT) ) {

					continue;

				} else if ( line.startsWith(BLOCK_COMMENT_BEGIN) ) {

					do {

						if ( (line = br.readLine()) == null ) {
							break;
						}

						if ( line.startsWith(BLOCK_COMMENT_END) ) {
							break;
						}

					} while ( true );

					continue;

				} else {

					// Blank lines are skipped only before the first id; after that they are kept
					// inside the statement.
					if ( id == null && line.equals(BLANK_LINE) ) {
						continue;
					}

				}

				if ( sql == null ) {
					sql = new StringBuffer();
				}

				sql.append(trimConverter(line)+"\n");

			}

			// Stores the final statement, which has no following ID line to flush it.
			setQuery(script_type, id, sql.toString());

		} catch ( Exception e ) {
			// Prints # and the id being parsed before rethrowing, so the failing statement can be
			// found.
			System.out.println(SQL_ID_END+id);
			throw e;

		} finally {

			if ( line != null ) {
				line = null;
			}

			if ( id != null ) {
				id = null;
			}

			if ( sql != null ) {
				sql = null;
			}

			if ( is != null ) {
				try { is.close(); is = null;} catch ( Exception _e ) {}
			}

			if ( isr != null ) {
				try { isr.close(); isr = null;} catch ( Exception _e ) {}
			}

			if ( br != null ) {
				try { br.close(); br = null;} catch ( Exception _e ) {}
			}
		}
	}

	/**
	 * Text before the first ID has a null id and is discarded here. For SQL_ scripts this calls
	 * the matching XmSQL setter; a missing setter makes getDeclaredMethod throw.
	 */
	private static void setQuery( String type, String id, String sql ) throws Exception {

		Method method = null;
		String [] temp = null;

		try {

			if ( id == null ) {
				return;
			}

			if ( type.startsWith("SQL_") ) {

				String methodname = "set"+id.replaceFirst(SQL_ID_BEGIN, "");
				method = XmSQL.class.getDeclaredMethod(methodname, String.class);
				method.invoke(objsql, sql);

			} else {

				temp = new String[2];
				temp[XmSQLStrings.ID] = id;
				temp[XmSQLStrings.SQL] = sql;

				if ( !(temp[XmSQLStrings.ID].contains(DEVELOPED)) ) {

					// On PostgreSQL, ids containing ${schemaname} go to schema_scripts, kept apart
					// from scripts.
					if ( XmConfig.isPostgresql() && id.contains(REPLACEMENT_SCHEMA) ) {
						XmProcedure.schema_scripts.add(temp);
					} else {
						XmProcedure.scripts.add(temp);
					}

				}
			}

		} catch ( Exception e ) {
			System.out.println(id);
			throw e;

		} finally {

			if ( temp != null ) {
				temp = null;
			}

			if ( method != null ) {
				method = null;
			}
		}

	}

	/**
	 * Strips trailing spaces only, not trailing tabs, and then widens each tab to four spaces. For
	 * example, "\tSELECT 1  " becomes "    SELECT 1".
	 */
	private static String trimConverter( String text ){

		if ( text.length() == 0 ) {
			return BLANK_LINE;
		}

		char last_char;

		for ( int last_index=text.length()-1 ; (last_char = text.charAt(last_index)) == ' ' ; last_index-- ) {

			text = text.substring(0, last_index);

			if ( text.length() == 0 ) {
				break;
			}

		}

		return text.replaceAll("\t", "    ");
	}

	@SuppressWarnings("unused")
	private static String setBindQuestion( String sql ) {

		if ( !sql.contains("$") ) {
			return sql;
		}

		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();

		try {

			sb1.append(sql);

			int begin_idx = sql.indexOf("$");
			int end_idx = sql.indexOf(")", begin_idx) - 1;
			int bind_count = Integer.valueOf(sql.substring(begin_idx+1, end_idx).trim());

			for ( int ix=0 ; ix<bind_count ; ix++ ) {

				sb2.append("?");

				if ( (bind_count-1) > ix ) {
					sb2.append(", ");
				}
			}

			return sb1.replace(begin_idx, end_idx, sb2.toString()).toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return sql;
	}
}
