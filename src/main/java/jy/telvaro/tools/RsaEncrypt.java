/*
 * Encrypts bytes with an RSA public key supplied in X.509 (SubjectPublicKeyInfo) encoded form,
 * using PKCS#1 v1.5 padding, and returns the ciphertext.
 */
package jy.telvaro.tools;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncrypt {

	
	public static byte[] encryptWithPublicKey(byte[] data,byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);//key 编码后的 public key  
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");  
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);  
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");  
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Encrypts a single block. With PKCS#1 padding, input longer than the key size in bytes
        // minus 11 (245 bytes for a 2048-bit key) throws IllegalBlockSizeException.
        return cipher.doFinal(data);
     }
	
}
