/*
 * Decodes a binary batch frame into strings. The frame has a 13-byte header (1 type byte, an
 * 8-byte big-endian timestamp and a 4-byte body length), followed by a deflate-compressed body.
 * Once inflated, the body holds a 4-byte item count and then that many items, each a 4-byte length
 * followed by its bytes. Every length is range-checked against the bytes actually present, and
 * malformed input throws IllegalArgumentException.
 */
package com.taltabex.mqtt.utils;

/**
 * @Description: 消息批量处理工具类
 * 
 */
public class MsgHandleUtils {
	/**
	 * 字符串数组解码
	 * 
	 * @param data
	 * @return
	 */
	public static String[] decodeStringArray(byte[] data) {
		int dataLen = data.length;
		if (dataLen < 13) {
			throw new IllegalArgumentException("data too short: " + dataLen);
		}

		byte[] typeBytes = new byte[1];
		typeBytes[0] = data[0];

		byte[] timeBytes = new byte[8];
		System.arraycopy(data, 1, timeBytes, 0, 8);
		long serverTS = ByteUtils.bytesToLong(timeBytes);

		int contentStartIndex = 9 + 4; // 头13个字节：type(1byte)+timestamp(8byte)+bodyLength(4byte)

		byte[] bytesBodyLen = new byte[4];
		System.arraycopy(data, 9, bytesBodyLen, 0, 4);
		int bodyLen = ByteUtils.bytesToInt(bytesBodyLen);
		// Bytes after the declared body are ignored. A length larger than what remains after the
		// header is rejected before any copy is made.
		if (bodyLen < 0 || bodyLen > dataLen - contentStartIndex) {
			throw new IllegalArgumentException("invalid body length: " + bodyLen);
		}
		byte[] body = new byte[bodyLen];
		System.arraycopy(data, contentStartIndex, body, 0, bodyLen);
		// ZipHelper.decompress returns null for corrupt deflate data, and that case is rejected
		// just below as an invalid body.
		body = ZipHelper.decompress(body);
		if (body == null || body.length < 4) {
			throw new IllegalArgumentException("invalid body");
		}

		byte[] bytesNum = new byte[4];
		System.arraycopy(body, 0, bytesNum, 0, 4);
		int arrayCount = ByteUtils.bytesToInt(bytesNum);
		// Each item needs at least its 4-byte length prefix, so a body of n bytes can hold at most
		// (n-4)/4 items; a 20-byte body allows 4. This bound is checked before the array is
		// allocated.
		if (arrayCount < 0 || arrayCount > (body.length - 4) / 4) {
			throw new IllegalArgumentException("invalid array count: " + arrayCount);
		}

		String[] strArray = new String[arrayCount];

		int bIndex = 4; // body当前字节数组索引
		for (int i = 0; i < arrayCount; i++) {
			if (body.length - bIndex < 4) {
				throw new IllegalArgumentException("truncated body");
			}
			byte[] bytesSize = new byte[4];
			System.arraycopy(body, bIndex, bytesSize, 0, 4);
			int size = ByteUtils.bytesToInt(bytesSize);
			bIndex += 4;
			// Example: an inflated body of 00 00 00 01 00 00 00 02 followed by two bytes yields
			// one item of size 2, and bIndex ends at 10.
			if (size < 0 || size > body.length - bIndex) {
				throw new IllegalArgumentException("invalid item size: " + size);
			}

			byte[] msgData = new byte[size];
			System.arraycopy(body, bIndex, msgData, 0, size);
			bIndex += size;

			// Item bytes are decoded with the platform default charset.
			String msgText = new String(msgData);
			strArray[i] = msgText;
		}

		return strArray;
	}
}
