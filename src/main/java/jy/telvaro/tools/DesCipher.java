/*
 * Encrypts and decrypts byte arrays with Triple DES in ECB mode with PKCS5 padding, building the
 * key from raw bytes on each call.
 */
package jy.telvaro.tools;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesCipher {
	public static String defaultKey = "YOUR_DES_KEY";

	private static Key toKey(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		// DESedeKeySpec reads the first 24 bytes of the key and throws InvalidKeyException when
		// fewer than 24 are given.
		return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, byte[] key)throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		// Padding always adds 1 to 8 bytes, so the output is the next multiple of 8 above the
		// input length: 20 bytes become 24, and 24 become 32.
		return cipher.doFinal(data);
	}
}
