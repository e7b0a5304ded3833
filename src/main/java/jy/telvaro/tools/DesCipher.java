package jy.telvaro.tools;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DesCipher {
	public static String defaultKey = "YOUR_DES_KEY";

	private static Key toKey(byte[] paramArrayOfByte) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKey localSecretKey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(paramArrayOfByte));
		return localSecretKey;
	}

	public static byte[] decrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key localKey = toKey(paramArrayOfByte2);
		Cipher localCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		localCipher.init(Cipher.DECRYPT_MODE, localKey);
		return localCipher.doFinal(paramArrayOfByte1);
	}

	public static byte[] encrypt(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Key localk = toKey(paramArrayOfByte2);
		Cipher localCipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		localCipher.init(Cipher.ENCRYPT_MODE, localk);
		return localCipher.doFinal(paramArrayOfByte1);
	}
}
