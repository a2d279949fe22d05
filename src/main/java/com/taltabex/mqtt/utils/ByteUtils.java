/*
 * Turns big-endian byte arrays into Java numbers for the binary message decoder: bytesToInt reads
 * four bytes with shifts and masks, and bytesToLong reads through a ByteBuffer.
 */
package com.taltabex.mqtt.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @Description: 字节数组转换
 * 
 */
public class ByteUtils {
	/**
	 * Description: 字节数组转为int
	 * 
	 * @param b
	 *            字节数组
	 * @return int 类型数字
	 */
	public static int bytesToInt(byte[] b) {
		// b[0] is the most significant byte, and the masks stop the sign of a negative byte from
		// spreading into the higher bits, so {0x00,0x00,0x01,0xFF} gives 511. The array needs at
		// least four bytes, and any after index 3 are ignored.
		return b[3] & 0xff | b[2] << 8 & 0xff00 | b[1] << 16 & 0xff0000 | b[0] << 24 & 0xff000000;
	}

	public static long bytesToLong(byte[] array) {
		// A ByteBuffer is big-endian by default, and the flip below sets the limit to
		// array.length, so the array must hold exactly 8 bytes: fewer makes getLong underflow and
		// more makes put overflow.
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.put(array, 0, array.length);
		((Buffer) buffer).flip();
		return buffer.getLong();
	}
}
