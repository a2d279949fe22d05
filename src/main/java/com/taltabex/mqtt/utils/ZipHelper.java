/*
 * Compresses and decompresses byte arrays and UTF-8 strings in zlib format with Deflater and
 * Inflater. Both directions drain output through a 1024-byte buffer into a ByteArrayOutputStream
 * and call end() in finally to release the native zlib state. decompress is the step that
 * MsgHandleUtils relies on to unpack message bodies.
 */
package com.taltabex.mqtt.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * @Description: 压缩工具
 * 
 */
public class ZipHelper {

	private final static int BUFFER_SIZE = 1024;



	/**
	 * 压缩
	 *
	 * @param data
	 *            源数据
	 * @return byte[]
	 */
	public static byte[] compress(byte[] data) {
		byte[] output = new byte[0];

		Deflater compresser = new Deflater();

		compresser.reset();
		compresser.setInput(data);
		// finish() marks the input as complete, so deflate keeps producing output until finished()
		// becomes true and the loop ends.
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1);
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			// If deflation throws, output stays an empty array rather than null.
			output = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			compresser.end();
		}
		return output;
	}

	/**
	 * 压缩字符串
	 * 
	 * @param 字符串
	 *            data
	 * @return byte[]
	 */
	public static byte[] compressString(String data) {
		byte[] compressedData = null;
		try {
			// Returns null only if the UTF-8 encoding is unavailable.
			byte[] input = data.getBytes("UTF-8");
			compressedData = compress(input);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return compressedData;
	}

	/**
	 * 解压缩
	 *
	 * @param data
	 *            待解压缩的数据
	 * @return byte[] 解压缩后的数据
	 */
	public static byte[] decompress(byte[] data) {
		byte[] output = null;

		// 空数据直接返回空数组
		if (data != null && data.length <= 0) {
			return new byte[0];
		}

		Inflater decompresser = new Inflater();
		decompresser.setInput(data);
		output = new byte[0];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(1);
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			while (!decompresser.finished()) {
				int i = decompresser.inflate(buf);
				// When the input is truncated or needs a dictionary, inflate returns 0 without
				// finishing. Breaking here stops an endless loop and keeps the bytes inflated so
				// far.
				if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
					break;
				}
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			// Corrupt data, which makes inflate throw DataFormatException, yields null instead of
			// partial output.
			output = null;
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			decompresser.end();
		}
		return output;
	}

	/**
	 * 转换解压缩字节
	 * 
	 * @param 解压缩后的字节
	 *            data
	 * @return String
	 */
	public static String decompressToString(byte[] data) {
		// A null result from decompress is passed through as null, and otherwise the bytes are
		// decoded as UTF-8.
		byte[] decompressedData = decompress(data);
		String msg = null;
		if (decompressedData == null) {
			return msg;
		}
		try {
			msg = new String(decompressedData, 0, decompressedData.length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
