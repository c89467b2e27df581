/*
 * Compresses and expands whole byte arrays in memory with Deflater and Inflater, copying 4096-byte
 * chunks into a growing output buffer; decompress returns null on a data format error.
 */
package com.talbeza.android.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * メモリ上に保持するデータを deflate で圧縮・展開します。
 */
public final class CompressUtils {

	private CompressUtils() {
	}

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			// The loop ends only after finish has been requested and all compressed output has
			// been drained.
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	/**
	 * @return 展開したデータ. 壊れたデータの場合は null
	 */
	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2 + 16);
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// A zero-length result while input or a dictionary is needed would repeat forever,
				// so the loop stops and returns what was expanded so far.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			e.printStackTrace();
			return null;
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
