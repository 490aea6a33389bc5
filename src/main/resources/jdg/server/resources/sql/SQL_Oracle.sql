/*
 SQL text read by XmSQLStrings into XmSQL: "--ID:<setter name without set>#", then the SQL.
 On Oracle every registered database shares one schema.
*/

--ID:Qry_select_db_info_list#
SELECT db_id, schema_name, obj_db_id
FROM apm_db_info
