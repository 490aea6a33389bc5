/*
 * Checks XmEndian byte reversal and the XmFunctionClass helpers for hex, the reversible encrypt,
 * SQL bind lists, day checks, ISO-8601 parsing and byte substrings.
 */
package jdg.server.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Calendar;

import org.junit.Test;

public class XmUtilTest
{
	@Test
	public void byteOrderIsReversedAndRestored()
	{
		assertEquals(0x03020100, XmEndian.changeByteOrder(0x00010203));
		assertEquals((short) 0x0201, XmEndian.changeByteOrder((short) 0x0102));
		assertEquals(0x0807060504030201L, XmEndian.changeByteOrder(0x0102030405060708L));
		// Reversing twice gives back the original value, for negatives and for the float and
		// double forms too.
		assertEquals(-123456789, XmEndian.changeByteOrder(XmEndian.changeByteOrder(-123456789)));
		assertEquals(-1.5f, XmEndian.changeByteOrder(XmEndian.changeByteOrder(-1.5f)), 0f);
		assertEquals(Math.PI, XmEndian.changeByteOrder(XmEndian.changeByteOrder(Math.PI)), 0d);
	}

	@Test
	public void hexAndEncryptRoundTrip()
	{
		byte[] raw = { 0, 10, -1, 127, -128 };
		// Each byte becomes two uppercase digits, and negatives appear as their two's-complement
		// byte: -1 is FF and -128 is 80.
		assertEquals("000AFF7F80", XmFunctionClass.bytesToHex(raw));
		assertArrayEquals(raw, XmFunctionClass.hexToBytes("000AFF7F80"));

		String encrypted = XmFunctionClass.encrypt("dg_user@127.0.0.1");
		// The result is all decimal digits, 51 of them for this input.
		assertTrue(encrypted, encrypted.matches("\\d{51}"));
		assertEquals("dg_user@127.0.0.1", XmFunctionClass.decrypt(encrypted));
	}

	@Test
	public void bindsAndDates()
	{
		assertEquals("", XmFunctionClass.getSqlBind(0));
		assertEquals("?, ?, ?", XmFunctionClass.getSqlBind(3));

		Calendar midnight = Calendar.getInstance();
		midnight.set(2026, Calendar.DECEMBER, 15, 0, 0, 30);
		// Thirty seconds past midnight still counts as midnight.
		assertTrue(XmFunctionClass.isMidnight(midnight.getTimeInMillis()));
		assertEquals("2026-12-15", XmFunctionClass.truncDate(midnight.getTimeInMillis()));
		// Times exactly five minutes apart pass, so the interval bound is inclusive.
		assertTrue(XmFunctionClass.checkMinIntervalTime(midnight.getTimeInMillis() + 5 * 60000, midnight.getTimeInMillis(), 5));

		// the offset is a time zone, not milliseconds
		assertEquals(Instant.parse("2026-12-15T01:00:00Z").toEpochMilli(), XmFunctionClass.getISO8601ToTimeLong("test", "2026-12-15T10:00:00+09:00"));
		// The result is the local time minus its offset: 10:00 at -05:00 is 15:00 UTC.
		assertEquals(Instant.parse("2026-12-15T15:00:00Z").toEpochMilli(), XmFunctionClass.getISO8601ToTimeLong("test", "2026-12-15T10:00:00-05:00"));
		// at most max_length bytes, fewer when the text ends first
		assertEquals("bc", XmFunctionClass.getSubStringBytes("abcd", 1, 2));
		// The start is zero-based, and from index 2 of "abcd" only two bytes remain.
		assertEquals("cd", XmFunctionClass.getSubStringBytes("abcd", 2, 5));
	}
}
