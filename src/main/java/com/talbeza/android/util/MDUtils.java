/*
 * Computes and checks MD5 digests of files by hashing a sample of at most 1024 bytes plus a
 * caller-supplied suffix, not the whole file. The sample is taken from the file's tail by default.
 * writeFileWithDigest stores that digest in a target file. verifyFile compares a stored digest
 * first with the tail sample and then, on mismatch, with the head sample. Hex encoding and plain
 * message digests are also provided.
 */
package com.talbeza.android.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MDUtils {

	/**
	 * This sample position is used by digestTail for writing and for verifyFile's first
	 * comparison.
	 */
	private static final MDUtils$ReadPos readPos = MDUtils$ReadPos.TAIL;

	public static int getMd5DigestLength() {
		return getDigestLength("MD5");
	}

	private static int getDigestLength(String algorithm) {
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// A result of 0 signals that the algorithm is unavailable.
			return 0;
		}

		return md.getDigestLength();
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff maps the signed byte to 0–255, and single-digit values get a
			// leading 0, so 0x0a becomes "0a".
			String string = Integer.toHexString(b & 0xff);
			if (string.length() == 1)
				hex.append('0');
			hex.append(string);
		}
		String ret = hex.toString();
		if (ret.length() != bytes.length * 2) {
			new java.lang.IllegalStateException("ret length is wrang");
		}

		return ret;
	}

	public static byte[] writeFileWithDigest(String base, String target, byte[] suffix)
			throws IOException, NoSuchAlgorithmException {

		byte[] digest = digestTail(base, suffix);
		long available = FileUtils.getAvailableSpace(base);
		// Space is measured at the base path; unless it exceeds the digest length (16 bytes for
		// MD5), NoSpaceLeftOnDeviceException is thrown and nothing is written.
		if (available <= digest.length) {
			throw new MDUtils$NoSpaceLeftOnDeviceException();
		}

		OutputStream os = new FileOutputStream(target);
		os.write(digest);
		os.close();

		return digest;
	}

	private static byte[] digestTail(String path, byte[] suffix)
			throws IOException, NoSuchAlgorithmException {
		return computeDigest(path, suffix, "MD5", readPos);
	}

	/**
	 * Sets the number of bytes sampled from each file.
	 */
	private static final int MIN_SAMPLE = 1024;

	private static byte[] computeDigest(String path, byte[] suffix, String algorithm, MDUtils$ReadPos pos)
			throws IOException, NoSuchAlgorithmException {

		InputStream is = new BufferedInputStream(new FileInputStream(path), 8192);
		final byte[] buffer = new byte[8192];
		MessageDigest md = MessageDigest.getInstance(algorithm);

		int len = 0;
		if (pos == MDUtils$ReadPos.TAIL) {
			//一部だけ読み出す場合は、最後を読み出す
			long toSkip = is.available() - MIN_SAMPLE;
			if (toSkip > 0) {
				is.skip(toSkip);
			}
		}

		//バッファサイズでループ
		do {
			// Each read asks only for the bytes still missing from the 1024-byte sample, capped at
			// the buffer size.
			int size = MIN_SAMPLE - len;
			if (size > buffer.length) {
				size = buffer.length;
			}
			int byteCount = is.read(buffer, 0, size);
			if (byteCount > 0) {
				md.update(buffer, 0, byteCount);
			}

			len += byteCount;
			if (byteCount == -1 || len >= MIN_SAMPLE) {
				break;
			}
		} while (true);
		is.close();
		// The suffix is hashed after the sample, so the same file with a different suffix gives a
		// different digest.
		md.update(suffix);

		return md.digest();
	}

	public static byte[] digest(byte[] msg, String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm).digest(msg);
	}

	public static String md5Hex(byte[] msg) throws NoSuchAlgorithmException {
		byte[] binary = digest(msg, "MD5");
		return toHexString(binary);
	}

	public static boolean verifyFile(String path, String name, byte[] suffix)
			throws IOException, NoSuchAlgorithmException {
		boolean result = false;

		// name is the file whose content is sampled, while path is the file holding the stored
		// digest.
		byte[] digested = digestTail(name, suffix);
		byte[] loaded = new byte[digested.length];

		InputStream is = new FileInputStream(path);
		int offset = 0;
		do {
			// Reads until the array holds as many bytes as a digest or the stream ends.
			int readSize = is.read(loaded, offset, loaded.length - offset);
			offset = offset + readSize;
			if (readSize == -1 || offset == loaded.length) {
				break;
			}
		} while (true);
		is.close();

		if (toHexString(loaded).equals(toHexString(digested))) {
			result = true;
		} else {
			// On mismatch, a digest of the first 1024 bytes with the same suffix is also accepted.
			byte[] digested2 = computeDigest(name, suffix, "MD5", MDUtils$ReadPos.HEAD);
			if (toHexString(loaded).equals(toHexString(digested2))) {
				result = true;
			}
		}
		return result;
	}

}
