/*
 * Holds named SQL text read from the database-specific SQL_ script. XmSQLStrings.setQuery fills it
 * by reflection, calling the setter named "set" plus the script's ID, so each ID in that script
 * must match a setter name here exactly. The getters that take a schema name put it in place of
 * every ${schemaname} in the stored text. They throw NullPointerException if called before load
 * has set that query.
 */
package jdg.server.resources.sql;

public class XmSQL {

	private static String qry_drop_trigger = null;
	private static String qry_create_trigger = null;
	private static String qry_create_trigger_on_table = null;
	private static String qry_delete_old_part_key = null;
	private static String qry_select_db_info_list = null;

	public static String getQry_drop_trigger(String schemaname) {
		return qry_drop_trigger.replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname);
	}
	public static void setQry_drop_trigger(String qry_drop_trigger) {
		XmSQL.qry_drop_trigger = qry_drop_trigger;
	}

	public static String getQry_create_trigger(String schemaname) {
		return qry_create_trigger.replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname);
	}
	public static void setQry_create_trigger(String qry_create_trigger) {
		XmSQL.qry_create_trigger = qry_create_trigger;
	}

	public static String getQry_create_trigger_on_table(String schemaname) {
		return qry_create_trigger_on_table.replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname);
	}
	public static void setQry_create_trigger_on_table(String qry_create_trigger_on_table) {
		XmSQL.qry_create_trigger_on_table = qry_create_trigger_on_table;
	}

	public static String getQry_delete_old_part_key(String schemaname) {
		return qry_delete_old_part_key.replace(XmSQLStrings.REPLACEMENT_SCHEMA, schemaname);
	}
	public static void setQry_delete_old_part_key(String qry_delete_old_part_key) {
		XmSQL.qry_delete_old_part_key = qry_delete_old_part_key;
	}

	/**
	 * Returned as stored, with no schema substitution; it is null until load sets it.
	 */
	public static String getQry_select_db_info_list() {
		return qry_select_db_info_list;
	}
	public static void setQry_select_db_info_list(String qry_select_db_info_list) {
		XmSQL.qry_select_db_info_list = qry_select_db_info_list;
	}

}
