package jdg.server.util;

public class XmEndian {

	/** byte 2개를 byte order 변경
	 * @param x		byte order 를 원하는 변수
	 * @return		byte order 변경된 값을 리턴
	 */
	public static short changeByteOrder(short x) {
		return (short) ((x << 8) | ((x >> 8) & 0xFF));
	}

	/** 4개의 byte 에 대한 byte order 변경
	 * 0x00010203 이라는 값이 요청되면 0x03020100 를 리턴 함
	 *
	 * short 값 두개에 대한 byte order 변경 메소드를 이용하여 만듬.
	 *
	 * @param x		byte order 변경이 필요한 값
	 * @return		byte order 변경된 값을 리턴
	 */
	public static int changeByteOrder(int x) {
		return ((changeByteOrder((short)x) << 16) | (changeByteOrder((short)(x >> 16)) & 0xFFFF));
	}

	/** 8개의 byte 에 대한 byte order 변경
	 * int 값 두개로 나누어 각각 byte order 를 변경한 후 앞뒤 위치를 바꾼다.
	 *
	 * @param x		byte order 변경이 필요한 값
	 * @return		byte order 변경된 값을 리턴
	 */
	public static long changeByteOrder(long x) {

		return ((long) changeByteOrder((int) x)) << 32
			| (changeByteOrder((int) (x >> 32)) & 0xFFFFFFFFL);

	}

	/** byte order 를 변경하여 리턴한다.
	 * Float.floatToRawIntBits(float value) 을 이용하여 int 값으로
	 * byte order 변경 메소드를 이용해 반전 시킨다.
	 * 반전된 값을 float 형으로 변경해서 리턴한다.
	 * Float.intBitsToFloat(int bits) 사용
	 *
	 * @param x		byte order 가 필요한 float 값
	 * @return 		byte order 가 변경된 float 형태를 리턴한다.
	 */
	public static float changeByteOrder(float x) {
		return Float.intBitsToFloat(changeByteOrder(Float.floatToRawIntBits(x)));
	}

	/** byte order 를 변경하여 리턴한다.
	 * Double.doubleToRawLongBits(double value) 을 이용하여 long 값으로
	 * byte order 변경 메소드를 이용해 반전 시킨다.
	 * 반전된 값을 double 형으로 변경해서 리턴한다.
	 * Double.longBitsToDouble(long bits) 사용
	 *
	 * @param x		byte order 가 필요한 double 값
	 * @return 		byte order 가 변경된 double 형태를 리턴한다.
	 */
	public static double changeByteOrder(double x) {
		return Double.longBitsToDouble(changeByteOrder(Double.doubleToRawLongBits(x)));
	}

}
