/*
 * Computes MD5 digests as 32-character lowercase hex strings.
 */
package jy.telvaro.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 返回小写十六进制串
 */
public class DigestUtil {

	public static String digest(String text) {
		// Encodes the text with the platform default charset before hashing.
		return digest(text.getBytes());
	}

	public static String digest(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// Masking with 0xff keeps negative bytes two digits wide: byte -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
