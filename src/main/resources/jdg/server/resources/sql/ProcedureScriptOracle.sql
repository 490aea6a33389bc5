/*
 Procedures DGServer creates on Oracle before the upgrade. An ID line is "--ID:<id>#".
 apm_db_stat is list-partitioned on part_key, one key a partition, named P<key>.
*/

--ID:mxg_partition_create#
CREATE OR REPLACE PROCEDURE mxg_partition_create
IS
	v_key NUMBER;
	v_cnt NUMBER;
BEGIN
	FOR db IN ( SELECT db_id FROM apm_db_info ) LOOP
		FOR ix IN 0..1 LOOP
			v_key := TO_NUMBER(TO_CHAR(TRUNC(SYSDATE) + ix, 'YYMMDD')) * 1000 + db.db_id;
			SELECT COUNT(*) INTO v_cnt FROM user_tab_partitions
			WHERE table_name = 'APM_DB_STAT' AND partition_name = 'P' || v_key;
			IF v_cnt = 0 THEN
				EXECUTE IMMEDIATE 'ALTER TABLE apm_db_stat ADD PARTITION P' || v_key || ' VALUES (' || v_key || ')';
			END IF;
		END LOOP;
	END LOOP;
END;

--ID:MXG_CHANGED_PARTITION_KEY#
CREATE OR REPLACE PROCEDURE MXG_CHANGED_PARTITION_KEY
IS
	v_cnt NUMBER;
BEGIN
	FOR k IN ( SELECT DISTINCT part_key, db_id, part_key * 1000 + db_id AS new_key
	           FROM apm_db_stat WHERE part_key < 1000000 ) LOOP
		SELECT COUNT(*) INTO v_cnt FROM user_tab_partitions
		WHERE table_name = 'APM_DB_STAT' AND partition_name = 'P' || k.new_key;
		IF v_cnt = 0 THEN
			EXECUTE IMMEDIATE 'ALTER TABLE apm_db_stat ADD PARTITION P' || k.new_key || ' VALUES (' || k.new_key || ')';
		END IF;
		INSERT INTO apm_db_stat (part_key, db_id, value)
		SELECT k.new_key, db_id, value FROM apm_db_stat WHERE part_key = k.part_key AND db_id = k.db_id;
		DELETE FROM apm_db_stat WHERE part_key = k.part_key AND db_id = k.db_id;
	END LOOP;
END;

--ID:mxg_rebuild_unusable_indexes#
CREATE OR REPLACE PROCEDURE mxg_rebuild_unusable_indexes
IS
BEGIN
	FOR i IN ( SELECT index_name FROM user_indexes WHERE status = 'UNUSABLE' ) LOOP
		EXECUTE IMMEDIATE 'ALTER INDEX ' || i.index_name || ' REBUILD';
	END LOOP;
	FOR p IN ( SELECT index_name, partition_name FROM user_ind_partitions WHERE status = 'UNUSABLE' ) LOOP
		EXECUTE IMMEDIATE 'ALTER INDEX ' || p.index_name || ' REBUILD PARTITION ' || p.partition_name;
	END LOOP;
END;
