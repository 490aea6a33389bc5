/*
 * A partition key is the local day of a time as six digits, times 1000, plus db_id. For example,
 * 123456 with db_id 7 gives 123456007, and the partition name is P123456007.
 */
package jdg.server.manage;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class PartitionManageTest
{
	@Test
	public void keysAreDateTimesThousandPlusDbIdAndNamesAddP()
	{
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 15, 23, 59);
		long time = day.getTimeInMillis();

		assertEquals(261215007L, PartitionManage.getPartitionKey532(time, 7));
		// a byte db_id is read unsigned
		assertEquals(261215200L, PartitionManage.getPartitionKey(time, (byte) -56));
		assertEquals(123456007L, PartitionManage.getPartitionKey532("123456", 7));
		assertEquals("P123456007", PartitionManage.getPartitionName("123456", 7));
	}

}
