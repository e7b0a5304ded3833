package jy.telvaro.net.xmltools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jy.telvaro.TelvaRo;
import jy.telvaro.tools.DesCipher;
import jy.telvaro.tools.DigestUtil;
import jy.telvaro.tools.RsaEncrypt;

public class MessageCodec {
	public static ArrayList<String> pendingKeys = new ArrayList<String>();
	public static Set<String> listTags = new HashSet<String>();
	public static Set<String> childTags = new HashSet<String>();

	public static String encodeRequest(String paramString) {
		String randomDigits = randomDigits();
		pendingKeys.add(randomDigits);
		String content1 = encodeBase64("001-1.0.0");
		String content2 = decryptToString(
				randomDigits.getBytes(),
				publicKey());
		String content3 = desEncryptToString(paramString, randomDigits.getBytes());
		TelvaRo.logDebug("DATA====================", paramString, content1, content2, content3, "==========================");
		return content1 + "|" + content2 + "|" + content3+ "|" + digestRequest(paramString);
	}

	/** 服务器 RSA 公钥 (X.509, base64), 系统属性 telvaro.publicKey 可替换*/
	public static String publicKey() {
		return System.getProperty("telvaro.publicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCj25MG59lteg1ZhwyLovE/3WkeheDr0v1N0Vi/PsUPnOXGrTIrAIUD8VlFeDcO4UAwUZ6+Ot4iVAWFbKn06S8JKoRZm6RPVg3/VTNQkCMacsx/cpZ4d7fHWyWPp9uYiDuah3i/QbEUmPBNtqSAjbMZQ5T+buAIFmjGLJ8d2cwE1QIDAQAB");
	}

	/** 加密指定字符串并返回字符串*/
	public static String desEncryptToString(String paramString, byte[] paramArrayOfByte) {
		byte[] content = paramString.getBytes();
		try {
			content = DesCipher.encrypt(content, paramArrayOfByte);
		} catch (Exception e) {}
		return Base64.encodeToString(content, Base64.DEFAULT);
	}

	/** 用公钥加密并返回去除换行的base64串*/
	public static String decryptToString(byte[] paramArrayOfByte, String paramString) {
		byte[] content = null;
		try {
			content = RsaEncrypt.encryptWithPublicKey(paramArrayOfByte, Base64.decode(paramString.getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stripLineBreaks(Base64.encodeToString(content, Base64.DEFAULT));
	}

	public static void initTagSets() {
		listTags.add("LIST");
		listTags.add("coverList");
		listTags.add("mainLabelList");
		listTags.add("titleLabelList");
		listTags.add("trunkLabelList");
		listTags.add("leafLabelList");
		listTags.add("KINDLIST");
		listTags.add("detailsList");
		listTags.add("labelList");
		listTags.add("activityList");
		listTags.add("SHOPLABELLIST");
		listTags.add("shopLabelList");
		listTags.add("INFO");
		listTags.add("expressList");
		listTags.add("categoryList");
		listTags.add("accountList");
		listTags.add("array");
		listTags.add("province");
		listTags.add("msgList");
		listTags.add("specList");
		childTags.add("INFO");
		childTags.add("ITEMS");
		childTags.add("ITEM");
		childTags.add("SHOPLABELLIST");
		childTags.add("cover");
		childTags.add("mainLabel");
		childTags.add("LIST");
		childTags.add("titleLabel");
		childTags.add("trunkLabel");
		childTags.add("childLabelList");
		childTags.add("childLabel");
		childTags.add("subsList");
		childTags.add("leafLabel");
		childTags.add("subsInfo");
		childTags.add("labelList");
		childTags.add("KIND");
		childTags.add("activity");
		childTags.add("label");
		childTags.add("childLabelList");
		childTags.add("SHOPLABEL");
		childTags.add("detailsImage");
		childTags.add("expressInfo");
		childTags.add("accountInfo");
		childTags.add("dict");
		childTags.add("categoryInfo");
		childTags.add("city");
		childTags.add("msg");
		childTags.add("spec");
	}

	public static byte[] desDecryptBytes(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
		byte[] content = null;
		try {
			content = DesCipher.decrypt(paramArrayOfByte1, paramArrayOfByte2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**生成随机密钥**/
    private static String randomDigits() {
        SecureRandom random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < 24; i++) {
            stringBuffer.append(random.nextInt(10));
        }

        return stringBuffer.toString();
    }

	public static String decodeResponse(String paramString) throws UnsupportedEncodingException {
		String str = new String(desDecryptBytes(Base64.decode(paramString, 0),pendingKeys.get(0).getBytes()), "UTF-8");
		pendingKeys.remove(0);
		return str;
	}

	/** 摘要*/
	public static String digestRequest(String paramString) {
		String digest = DigestUtil.digest(paramString.getBytes());
		TelvaRo.logDebug(digest);
		return encodeBase64(digest.toUpperCase());
	}

	/** 剔除换行*/
	public static String stripLineBreaks(String paramString) {
		char[] arrayOfChar = paramString.toCharArray();
		String str = "";
		for (int i = 0; i < arrayOfChar.length; i++) {
			if ((paramString.charAt(i) != '\r') && (paramString.charAt(i) != '\n')) {
				str = str + paramString.charAt(i);
			}
		}
		return str;
	}

	/** base64编码*/
	public static String encodeBase64(String paramString) {
		return  Base64.encodeToString(paramString.getBytes(), Base64.DEFAULT);
	}

	/** base64解码*/
	public static String decodeBase64(String paramString) {
		try {
			return new String(Base64.decode(paramString, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			throw new AssertionError(localUnsupportedEncodingException);
		}
	}

	/** 是否为列表节点*/
	public static boolean isListTag(String paramString) {
		return listTags.contains(paramString);
	}

	public static boolean isChildTag(String paramString) {
		return childTags.contains(paramString);
	}
}
