/*
 SQL text read by XmSQLStrings into XmSQL: "--ID:<setter name without set>#", then the SQL.
*/

--ID:Qry_select_db_info_list#
SELECT db_id, schema_name, obj_db_id
FROM apm_db_info
WHERE EXISTS ( SELECT 1 FROM pg_namespace WHERE nspname = schema_name )

--ID:Qry_create_trigger#
CREATE OR REPLACE FUNCTION ${schemaname}.mxg_changed_part_key()
RETURNS trigger AS $$
BEGIN
	IF NEW.part_key < 1000000 THEN
		NEW.part_key := NEW.part_key * 1000 + NEW.db_id;
	END IF;
	RETURN NEW;
END;
$$ LANGUAGE plpgsql

--ID:Qry_create_trigger_on_table#
CREATE TRIGGER mxg_changed_part_key
BEFORE INSERT ON ${schemaname}.apm_db_stat
FOR EACH ROW EXECUTE FUNCTION ${schemaname}.mxg_changed_part_key()

--ID:Qry_delete_old_part_key#
WITH old_rows AS (
	DELETE FROM ${schemaname}.apm_db_stat WHERE part_key < 1000000
	RETURNING part_key, db_id, value
)
INSERT INTO ${schemaname}.apm_db_stat (part_key, db_id, value)
SELECT part_key, db_id, value FROM old_rows

--ID:Qry_drop_trigger#
DROP TRIGGER mxg_changed_part_key ON ${schemaname}.apm_db_stat
