package com.caldadex.soo8.socketutils;

/**
 * Byte helpers for the position socket protocol. The protocol is big-endian (network order):
 * replies carry the command high byte first ("8001"), and lengths, ints and coordinates are
 * read and written that way.
 */
public class ByteUtil {

	/** Lower-case hex of the bytes, two digits each, no separators: {0x80,0x01} -> "8001". */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes to two digits: (byte) 0x80 gives "80", not
			// "ffffff80".
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** length bytes of src from begin. */
	public static byte[] subBytes(byte[] src, int begin, int length) {
		byte[] bs = new byte[length];
		// Throws IndexOutOfBoundsException if begin + length runs past the end of src.
		System.arraycopy(src, begin, bs, 0, length);
		return bs;
	}

	/** Two bytes, big-endian, unsigned. */
	public static int toInt16(byte[] b) {
		// Reads only b[0] and b[1]. The masks stop sign extension, so {0xff, 0xff} gives 65535.
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	/** Four bytes, big-endian. */
	public static int toInt(byte[] b) {
		// Signed result: {0x80, 0, 0, 0} gives Integer.MIN_VALUE. It reverses intToByteArray1.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** An int as four bytes, big-endian. */
	public static byte[] intToByteArray1(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/**
	 * A float's IEEE bits as four bytes, low byte first; the caller swaps them
	 * (BigToLittleOrLittleToBig) to put the speed into the big-endian record.
	 */
	public static byte[] float2byte(float f) {
		int bits = Float.floatToIntBits(f);
		// For example, 1.0f (bits 0x3f800000) gives {0x00, 0x00, 0x80, 0x3f}.
		return new byte[] { (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24) };
	}

	/** The bytes in reverse order (swaps the byte order of a number). */
	public static byte[] BigToLittleOrLittleToBig(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return r;
	}

	/** a followed by b. */
	public static byte[] join(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** The bytes before the first 0 (a zero-padded text field without its padding). */
	public static byte[] cutToByte(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return subBytes(b, 0, n);
	}
}
