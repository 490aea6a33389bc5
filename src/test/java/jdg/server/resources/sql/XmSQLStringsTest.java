/*
 * Loads the PostgreSQL script set and checks how it is split. Each "--ID:" line starts an entry of
 * ID and SQL, and the marker itself is not kept in the SQL. An entry whose ID holds the schema
 * placeholder goes to schema_scripts instead of scripts.
 */
package jdg.server.resources.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jdg.server.XmConfig;

public class XmSQLStringsTest
{
	@Test
	public void postgresScriptsAreSplitAtIdLinesAndSchemaScriptsKeptApart() throws Exception
	{
		XmConfig.database_type = "postgres";
		XmSQLStrings.load();

		assertEquals(1, XmProcedure.scripts.size());
		assertEquals("mxg_partition_create", XmProcedure.scripts.get(0)[XmSQLStrings.ID]);
		assertTrue(XmProcedure.scripts.get(0)[XmSQLStrings.SQL].startsWith("CREATE OR REPLACE FUNCTION mxg_partition_create"));
		assertFalse(XmProcedure.scripts.get(0)[XmSQLStrings.SQL].contains("--ID:"));

		assertEquals(1, XmProcedure.schema_scripts.size());
		assertTrue(XmProcedure.schema_scripts.get(0)[XmSQLStrings.ID].contains(XmSQLStrings.REPLACEMENT_SCHEMA));

		assertTrue(XmSQL.getQry_select_db_info_list().startsWith("SELECT db_id, schema_name, obj_db_id"));
		String drop = XmSQL.getQry_drop_trigger("mxg_a");
		// The schema name is placed in front of the table name, and the text ends with a newline.
		assertEquals("DROP TRIGGER mxg_changed_part_key ON mxg_a.apm_db_stat\n", drop);
	}

	@Test(expected = NullPointerException.class)
	public void tiberoHasNoScriptsToLoad() throws Exception
	{
		// For tibero, load throws NullPointerException, and this test expects exactly that.
		XmConfig.database_type = "tibero";
		XmSQLStrings.load();
	}
}
