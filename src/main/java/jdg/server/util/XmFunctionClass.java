/*
 * Static helpers shared by the server, with no mutable state. They cover appending fill strings,
 * copying boxed lists into primitive arrays, and minute, hour and midnight checks on the default
 * calendar. Others handle hex conversion, byte-order swaps for a fixed record layout, bind
 * placeholders, date formatting and charset re-decoding. A reversible text cipher writes three
 * decimal digits per character; encrypt and decrypt share the key constants and must start from
 * the same key.
 */
package jdg.server.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jdg.server.resources.XmConst;

public class XmFunctionClass {

	/**
	 * Multiplier, addend and starting key for the running cipher key. Changing any of them stops
	 * decrypt from reversing text produced with the old values.
	 */
	final static short KEY1 = (short) 0xCE6D;//-12691
	final static short KEY2 = (short) 0x58BF;//22719
	final static short M_KEY = 0x3039;        //12345

	/**
	 * Upper-case hex digits, indexed by nibble value.
	 */
	final static byte HEX_CHAR_TABLE[] = {
			(byte) '0', (byte) '1', (byte) '2', (byte) '3',
	                (byte) '4', (byte) '5', (byte) '6', (byte) '7',
	                (byte) '8', (byte) '9', (byte) 'A', (byte) 'B',
	                (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F'
	};

	/**
	 * Appends fill len times; it does nothing for a null builder or a len of zero or less.
	 */
	public static void fillRight(StringBuilder sb, int len, String fill){
		if(sb == null)
			return;
		if(len <= 0)
			return;
		for(int ix=0;ix<len;ix++)
			sb.append(fill);
	}

	public static void fillRight(StringBuffer sb, int len, String fill){
		if(sb == null)
			return;
		if(len <= 0)
			return;
		for(int ix=0;ix<len;ix++)
			sb.append(fill);
	}

	public static void fill(long[] arr, long val){
		if((arr == null) || (arr.length <= 0))
			return;
		int len = arr.length;
		for(int ix=0;ix<len;ix++)
			arr[ix] = val;
	}

	/**
	 * Copies from index 0. dest must hold at least src.size() elements, and a null element throws
	 * when unboxed.
	 */
	public static void toArray(ArrayList<Short> src, short[] dest){
		if((src == null) || (dest == null) || (src.size() <= 0) || (dest.length <= 0))
			return;
		int len = src.size();
		for(int ix=0;ix<len;ix++)
			dest[ix] = src.get(ix);
	}

	public static void toArray(ArrayList<Integer> src, int[] dest){
		if((src == null) || (dest == null) || (src.size() <= 0) || (dest.length <= 0))
			return;
		int len = src.size();
		for(int ix=0;ix<len;ix++)
			dest[ix] = src.get(ix);
	}

	public static void toArray(ArrayList<Long> src, long[] dest){
		if((src == null) || (dest == null) || (src.size() <= 0) || (dest.length <= 0))
			return;
		int len = src.size();
		for(int ix=0;ix<len;ix++)
			dest[ix] = src.get(ix);
	}

	public static boolean checkMinIntervalTime(long cur_time, long last_time, int interval)
	{
		// Both times are rounded down to a multiple of XmConst.MINUTE, so only whole steps of that
		// unit count toward the interval.
		long c = (cur_time / XmConst.MINUTE) * XmConst.MINUTE;
		long l = (last_time / XmConst.MINUTE) * XmConst.MINUTE;
		long i = interval * XmConst.MINUTE;

		if ((c-l) >= i)
			return true;
		else
			return false;
	}

	// isMidnight(Calendar time)
	public static boolean isMidnight(Calendar cur_time)
	{

		// True for any second within 00:00 in the calendar's own time zone.
		if (cur_time.get(Calendar.HOUR_OF_DAY) == 0 && cur_time.get(Calendar.MINUTE) == 0) {
			return true;
		}

		return false;
	}

	// isMidnight(long time)
	public static boolean isMidnight(long time)
	{

		// Uses the default time zone and locale to split the time into fields.
		Calendar cur_time = Calendar.getInstance();
		cur_time.setTimeInMillis(time);

		return isMidnight(cur_time);
	}

	// isOclock(Calendar time)
	public static boolean isOclock(Calendar cur_time)
	{
		if (cur_time.get(Calendar.MINUTE) == 0) {
			return true;
		}

		return false;
	}

	// isOclock(long time)
	public static boolean isOclock(long time)
	{

		Calendar cur_time = Calendar.getInstance();
		cur_time.setTimeInMillis(time);

		return isOclock(cur_time);
	}


	// 현재시간과 지난시간의 시(hour)가 같은지 비교
	public static boolean isSameHour(long curr, long last)
	{
		// A last value of -1 means no previous time. Only the hour of day is compared, so 10:15
		// today and 10:40 another day count as the same hour.
		if(last == -1)
			return false;

		int ch = 0;
		int lh = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(curr);
		ch = cal.get(Calendar.HOUR_OF_DAY);
		cal.setTimeInMillis(last);
		lh = cal.get(Calendar.HOUR_OF_DAY);

		if (ch == lh)
			return true;
		else
			return false;
	}

	public static boolean isToday(int day)
	{
		// Only the day of the month is compared, so the 5th of any month matches 5.
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day)
			return true;
		return false;
	}

	/**
	 * Writes two characters per byte, high nibble first: {0x0A, 0xFF} gives "0AFF". A null array
	 * throws inside the try and returns null.
	 */
	public static String bytesToHex(byte[] raw){

		try{

			byte[] hex = new byte[2*raw.length];

			int index = 0;
			for(byte b: raw){
				int v = b & 0xFF;
				hex[index++] = HEX_CHAR_TABLE[v >>> 4];
				hex[index++] = HEX_CHAR_TABLE[v & 0xF];
			}

			return new String(hex, "ASCII");

		}catch(Exception e){

			return null;
		}

	}

	public static byte[] hexToBytes(String hex) {

		if(hex == null || hex.length() == 0)
			return null;

		// Reads two characters per byte, so an odd trailing character is ignored. Non-hex
		// characters make parseInt throw NumberFormatException.
		byte[] raw = new byte[hex.length() / 2];

		for(int i=0;i < raw.length; ++i) raw[i] = (byte) Integer.parseInt(hex.substring(2*i,2*i+2),16);

		return raw;
	}


	/**
	 * Returns a copy cut before the first zero byte, so {65, 66, 0, 67} gives {65, 66}. With no
	 * zero byte it returns a full copy, and null input gives an empty array.
	 */
	public static byte[] processNull(byte[] input){

		if(input == null)
			return new byte[0];

		byte[] output = null;

		for(int ix=0;ix < input.length;ix++)
			if(input[ix] == 0){
				output = new byte[ix];
				Arrays.fill(output,(byte)(0x00));
				System.arraycopy(input,0,output,0,ix);
				return output;
			}

		output = new byte[input.length];
		Arrays.fill(output,(byte)(0x00));
		System.arraycopy(input,0,output,0,input.length);

		return output;
	}

	public static byte intToByte(int i){

		// Maps 128..255 onto -128..-1; for example, 200 becomes -56.
		if(i > 127)
			i -= 256;
		return (byte)i;

	}


	public static long getTid(long l){

		// After reversing the eight bytes, the arithmetic shift drops what was l's most
		// significant byte. The sign is extended from what was l's least significant byte.
		return Long.reverseBytes(l) >> 8;
	}

	/**
	 * Reverses the bytes inside four 4-byte fields at offsets 0..15 and fifteen 2-byte fields at
	 * 20..49. Output bytes 16..19 and those past 49 stay zero. input needs at least 50 bytes.
	 */
	public static byte[] makeElapseSpreadType(byte[] input){

		byte[] output = new byte[input.length];

		for(int i=0;i<4; i++){
			for(int k=0;k<4;k++){
				output[4*i + k] = input[4*i + (3 - k)];
			}
		}

		for(int i=0;i<15; i++){
			for(int k=0;k<2;k++){
				output[2*i + k + 20] = input[2*i + (1 - k) + 20];
			}
		}

		return output;
	}

	public static Object getValue(Object obj, String fieldName){

		try{

		// getField finds public fields only. Any failure, including a null obj, returns null.
		Field field = obj.getClass().getField(fieldName);
		return field.get(obj);

		}catch(Exception e){
			return null;
		}
	}

	// 소수점
	public static double getScaleDouble(double num, int size,String type){
		BigDecimal return_data =null;
		try {
			if (type.equalsIgnoreCase("")) {
				return_data = new BigDecimal(num).setScale(size, BigDecimal.ROUND_HALF_UP);
			} else if (type.equalsIgnoreCase("")) {
				return_data = new BigDecimal(num).setScale(size, BigDecimal.ROUND_FLOOR);
			} else if (type.equalsIgnoreCase("")) {
				return_data = new BigDecimal(num).setScale(size, BigDecimal.ROUND_CEILING);
			} else {
				return_data = new BigDecimal(num).setScale(size, BigDecimal.ROUND_DOWN);
			}
		}  catch(NumberFormatException e){
			return_data = new BigDecimal(0);
		}
		return  Double.parseDouble( return_data.toString());
	}

	public static double getPercent(double x, double y){
		double result =0;
		try {
			// Double division never throws, so a y of 0 gives Infinity or NaN rather than 0.
			result = (x/y) *100 ;
		}  catch(NumberFormatException e){
			result = 0;
		}
		return result;
	}

	public static String encrypt(String text){
		return encrypt(text, M_KEY);
	}

	public static String decrypt(String text){
		return decrypt(text, M_KEY);
	}

	/**
	 * Each character's low byte is XORed with the high byte of the key. The key then advances from
	 * the output byte as (byte + key) * KEY1 + KEY2, kept to 16 bits. Each output character is
	 * written as three decimal digits, so a value of 7 becomes "007". Characters above 255 lose
	 * their high bits.
	 */
	private static String encrypt(String text, short key){

		String s_encrypt = "";
		String r_encrypt = "";

		for(int ix=0; ix<text.length(); ix++){
			s_encrypt += (char)((0xFF & (byte)text.charAt(ix)) ^ (0xFF & (byte)(key >>> 8)));
			key = (short)(((0xFF & (byte)s_encrypt.charAt(ix)) + key) * KEY1 + KEY2);
		}

		for(int ix=0; ix<s_encrypt.length(); ix++){
			char r_char = s_encrypt.charAt(ix);
			r_encrypt += String.format("%03d", (int)r_char);
		}

		return r_encrypt;
	}

	private static String decrypt(String text, short key){

		String s_decrypt = "";
		String r_decrypt = "";
		String temp = "";

		// Requires a length that is a multiple of three, otherwise substring throws.
		for(int ix=0; ix<text.length(); ix += 3){
			temp = text.substring(ix, ix + 3);
			r_decrypt += (char)Integer.parseInt(temp);
		}

		for(int ix=0; ix<r_decrypt.length(); ix++){
			s_decrypt += (char)((0xFF & (byte)r_decrypt.charAt(ix)) ^ (0xFF & (byte)(key >>> 8)));
			// The key advances from the cipher byte, the same byte encrypt used, so both key
			// sequences stay in step.
			key = (short)(((0xFF & (byte)r_decrypt.charAt(ix)) + key) * KEY1 + KEY2);
		}

		return s_decrypt;
	}

	public static String getSubStringBytes(String text, int start_index, int max_length) {
		 // Slices bytes in the platform default charset, so the start or end can fall inside a
		 // multibyte character.
		 byte[] bytes = text.getBytes();
		 return new String(bytes, start_index, Math.min(max_length, bytes.length - start_index));
	}

	public static String replaceSqlBind(String sql, String bind, String regex){
		return sql.replaceAll(regex, bind);
	}

	/**
	 * For example, 3 gives "?, ?, ?"; a count of zero or less gives an empty string.
	 */
	public static String getSqlBind( int count ) {

		if ( count <= 0 ) {
			return "";
		}

		String bind = "";

		for ( int ix = 0; ix < count; ix++ ) {

			bind += "?";

			if ( (ix + 1) == count ) {
				continue;
			}

			bind += ", ";
		}

		return bind;
	}

	public static long getISO8601ToTimeLong(String step, String dateStr) {

		SimpleDateFormat sdf = null;
		Date date = null;
		long time = 0;

		try {

			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

			date = sdf.parse(dateStr);
			// The pattern needs an explicit offset such as +09:00. Milliseconds are dropped by
			// integer division, and a parse failure prints the trace and returns 0.
			time = (date.getTime()/1000)*1000;

			sdf = null;
			date = null;
		} catch (Exception e) {
			e.printStackTrace();
			sdf = null;
			date = null;
		} finally {
			sdf = null;
			date = null;
		}
		return time;
	}

	public static String truncDate(long time) {

		SimpleDateFormat sdf = null;
		String trunc = "";

		try {

			// Formats the day in the default time zone.
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			trunc = sdf.format(time);

			sdf = null;
		} catch (Exception e) {
			e.printStackTrace();
			sdf = null;
		} finally {
			sdf = null;
		}
		return trunc;
	}

	public static int intArraySum(int [] arr)
	{
		int sum = 0;
		// The sum wraps around on int overflow, and a null array throws.
		for(int ix=0; ix< arr.length; ix++)
			sum += arr[ix];
		return sum;
	}

	public static byte[] replaceNull(byte[] text, byte replace_dec){
		int ix = 0;
		// Changes the array in place and returns the same array.
		for(ix=0; ix<text.length; ix++){
			if(text[ix] == 0)
				text[ix] = replace_dec;
		}
		return text;
	}

	//텍스트 문자셋 변환
	public static String convertHangulText(String step, String encode_charset, String decode_charset, String text)
	{
		// An empty charset name returns text unchanged.
		if("".equals(encode_charset) || "".equals(decode_charset))
			return text;

        String result = text;
        byte[] buf = null;
        try {
    		// Encodes the text with decode_charset, then reads those bytes back as encode_charset.
    		// An unknown charset prints the trace and leaves the result as the original text.
    		buf = text.getBytes(decode_charset);
            result = new String(buf, encode_charset);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {

            if (buf != null) {
                buf = null;
            }
        }
        return result;
	}


}
