/*
 Scripts DGServer runs before the upgrade. An ID line is "--ID:<id>#".
 An id holding ${schemaname} is run once in every registered schema, with the name put in.
*/

--ID:mxg_partition_create#
CREATE OR REPLACE FUNCTION mxg_partition_create(p_schema varchar)
RETURNS integer AS $$
DECLARE
	v_db_id integer;
	v_key bigint;
	v_table varchar;
	v_created integer := 0;
BEGIN
	SELECT db_id INTO STRICT v_db_id FROM apm_db_info WHERE schema_name = p_schema;
	FOR ix IN 0..1 LOOP
		v_key := to_char(current_date + ix, 'YYMMDD')::bigint * 1000 + v_db_id;
		v_table := 'apm_db_stat_p' || v_key;
		IF to_regclass(format('%I.%I', p_schema, v_table)) IS NULL THEN
			EXECUTE format('CREATE TABLE %I.%I (CHECK (part_key = %s)) INHERITS (%I.apm_db_stat)', p_schema, v_table, v_key, p_schema);
			v_created := v_created + 1;
		END IF;
	END LOOP;
	RETURN v_created;
END;
$$ LANGUAGE plpgsql

--ID:${schemaname}.apm_db_stat#
CREATE TABLE ${schemaname}.apm_db_stat (
	part_key bigint NOT NULL,
	db_id integer NOT NULL,
	value numeric
)
