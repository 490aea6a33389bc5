/*
 * Checks the error classifiers, whose answers depend on the static XmConfig.database_type, so each
 * test sets that field before its first call.
 */
package jdg.server.exception;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import org.junit.Test;

import jdg.server.XmCommon;
import jdg.server.XmConfig;

public class SQLErrorTest
{
	@Test
	public void oracleErrors()
	{
		XmConfig.database_type = "oracle";
		assertTrue(ObjAlreadyExists.contains(new SQLException("ORA-00955: name is already used by an existing object")));
		assertTrue(ObjDoesNotExists.contains(new SQLException("ORA-00942: table or view does not exist")));
		// A null message gives false rather than an exception.
		assertFalse(ObjDoesNotExists.contains(new SQLException((String) null)));
		assertTrue(UniqueConstraint.contains(new SQLException("ORA-00001: unique constraint violated")));
		// Under Oracle only the ORA code matches, not PostgreSQL's wording.
		assertFalse(UniqueConstraint.contains(new SQLException("duplicate key value")));
		assertTrue(PartitionNotExists.contains(new SQLException("ORA-14400", "44000", 14400)));

		// a disconnect code counts only with a disconnect SQLSTATE
		assertFalse(AvailableRepository.contains(new SQLException("ORA-17002", "08006", 17002)));
		assertTrue(AvailableRepository.contains(new SQLException("ORA-17002", "42000", 17002)));
		assertTrue(AvailableRepository.contains(new SQLException("ORA-17002", null, 17002)));
		// Vendor code 1653 gives false, while 942 with the same SQLSTATE gives true.
		assertFalse(AvailableStorage.contains(new SQLException("ORA-01653", "72000", 1653)));
		assertTrue(AvailableStorage.contains(new SQLException("ORA-00942", "72000", 942)));
		// 25P02 is PostgreSQL's aborted-transaction state and is not matched under Oracle.
		assertFalse(TransactionBlock.contains(new SQLException("current transaction is aborted", "25P02")));
	}

	@Test
	public void postgresqlErrors()
	{
		XmConfig.database_type = "postgresql";
		// PostgreSQL errors are matched on their message wording rather than on ORA codes.
		assertTrue(ObjAlreadyExists.contains(new SQLException("ERROR: relation \"x\" already exists")));
		assertTrue(ObjDoesNotExists.contains(new SQLException("ERROR: trigger \"x\" does not exist")));
		assertFalse(ObjAlreadyExists.contains(new SQLException("ORA-00955")));

		SQLException batch = new SQLException("Batch entry 0 INSERT INTO x was aborted");
		assertFalse(UniqueConstraint.contains(batch));
		// The check follows getNextException, so a batch failure whose real cause is chained
		// behind it still matches.
		batch.setNextException(new SQLException("ERROR: duplicate key value violates unique constraint"));
		assertTrue(UniqueConstraint.contains(batch));

		// SQLSTATE 42P01 alone is not read as a missing partition.
		assertFalse(PartitionNotExists.contains(new SQLException("relation does not exist", "42P01", 0)));
		// A terminated session's 57P01 gives false, while a syntax error's 42601 gives true.
		assertFalse(AvailableRepository.contains(new SQLException("terminating connection", "57P01")));
		assertTrue(AvailableRepository.contains(new SQLException("syntax error", "42601")));
		// 53100 is PostgreSQL's disk-full state.
		assertFalse(AvailableStorage.contains(new SQLException("disk full", "53100")));
		assertTrue(TransactionBlock.contains(new SQLException("x", "25P02")));
		// Without a SQLSTATE, the message text decides.
		assertTrue(TransactionBlock.contains(new SQLException("ERROR: current transaction is aborted", (String) null)));
	}

	@Test
	public void otherTypesAndMessageRules()
	{
		XmConfig.database_type = "tibero";
		// Under tibero, 17002 with 08006 still gives true, and ORA-00001 is not read as a unique
		// violation.
		assertTrue(AvailableRepository.contains(new SQLException("x", "08006", 17002)));
		assertFalse(UniqueConstraint.contains(new SQLException("ORA-00001")));

		// uniqueConstraintException takes only message text, and under tibero it still matches the
		// Oracle, MySQL and PostgreSQL wordings.
		assertTrue(XmCommon.uniqueConstraintException("ORA-00001: unique constraint (APM.PK) violated"));
		assertTrue(XmCommon.uniqueConstraintException("Duplicate entry '1' for key 'PRIMARY'"));
		assertTrue(XmCommon.uniqueConstraintException("violates unique constraint \"apm_db_stat_UX\""));
		assertFalse(XmCommon.uniqueConstraintException("ORA-00942"));
	}
}
