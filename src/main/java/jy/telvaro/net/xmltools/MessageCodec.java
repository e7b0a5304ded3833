/*
 * Packs request XML into the encrypted wire format, unpacks replies, and keeps the tag sets
 * XmlParser uses to tell list nodes from plain values. encodeRequest makes a fresh 24-digit
 * session key, sends it RSA-encrypted with the server public key, and Triple-DES-encrypts the XML
 * with that key. decodeResponse decrypts a reply with the oldest queued key, so replies must be
 * decoded in the same order their requests were encoded. initTagSets must run before any parse.
 */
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
	/**
	 * First-in, first-out queue of session keys shared by all requests: encodeRequest adds one key
	 * and decodeResponse removes one.
	 */
	public static ArrayList<String> pendingKeys = new ArrayList<String>();
	/**
	 * Tags that open a list directly under the reply root; checked by XmlParser.parseRoot.
	 */
	public static Set<String> listTags = new HashSet<String>();
	/**
	 * Tags that open a nested node inside a list; checked by XmlParser.parseList. Some names, such
	 * as INFO and LIST, are in both sets.
	 */
	public static Set<String> childTags = new HashSet<String>();

	public static String encodeRequest(String xml) {
		String randomDigits = randomDigits();
		pendingKeys.add(randomDigits);
		String content1 = encodeBase64("001-1.0.0");
		String content2 = rsaEncryptToString(
				randomDigits.getBytes(),
				publicKey());
		String content3 = desEncryptToString(xml, randomDigits.getBytes());
		TelvaRo.logDebug("DATA====================", xml, content1, content2, content3, "==========================");
		// The wire form is version|key|body|digest, with every part in Base64. Only the key part
		// has its line breaks stripped; the other parts keep the wrapping that Base64.DEFAULT
		// adds.
		return content1 + "|" + content2 + "|" + content3+ "|" + digestRequest(xml);
	}

	/** 服务器 RSA 公钥 (X.509, base64), 系统属性 telvaro.publicKey 可替换*/
	public static String publicKey() {
		return System.getProperty("telvaro.publicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCj25MG59lteg1ZhwyLovE/3WkeheDr0v1N0Vi/PsUPnOXGrTIrAIUD8VlFeDcO4UAwUZ6+Ot4iVAWFbKn06S8JKoRZm6RPVg3/VTNQkCMacsx/cpZ4d7fHWyWPp9uYiDuah3i/QbEUmPBNtqSAjbMZQ5T+buAIFmjGLJ8d2cwE1QIDAQAB");
	}

	/** 加密指定字符串并返回字符串*/
	public static String desEncryptToString(String text, byte[] key) {
		byte[] content = text.getBytes();
		try {
			content = DesCipher.encrypt(content, key);
		} catch (Exception e) {}
		return Base64.encodeToString(content, Base64.DEFAULT);
	}

	/** 用公钥加密并返回去除换行的base64串*/
	public static String rsaEncryptToString(byte[] data, String publicKey) {
		byte[] content = null;
		try {
			// The key string is Base64-decoded to raw bytes before RsaEncrypt uses it; on failure
			// the stack trace is printed and content stays null.
			content = RsaEncrypt.encryptWithPublicKey(data, Base64.decode(publicKey.getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stripLineBreaks(Base64.encodeToString(content, Base64.DEFAULT));
	}

	/**
	 * Fills the two lookup sets and must be called before parsing. If a list tag is missing here,
	 * XmlParser calls nextText on a tag that has child elements, which the pull parser rejects, so
	 * the whole parse returns null.
	 */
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

	public static byte[] desDecryptBytes(byte[] data, byte[] key) {
		byte[] content = null;
		try {
			// On any decryption failure the stack trace is printed and null is returned.
			content = DesCipher.decrypt(data, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	/**生成随机密钥**/
    private static String randomDigits() {
        // 24 decimal digits give 24 ASCII bytes, exactly the key length DESedeKeySpec reads.
        SecureRandom random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < 24; i++) {
            stringBuffer.append(random.nextInt(10));
        }

        return stringBuffer.toString();
    }

	public static String decodeResponse(String reply) throws UnsupportedEncodingException {
		// Uses the oldest pending key and removes it only after the string is built. With no
		// pending key, get(0) throws IndexOutOfBoundsException. A flags value of 0 is
		// Base64.DEFAULT.
		String str = new String(desDecryptBytes(Base64.decode(reply, 0),pendingKeys.get(0).getBytes()), "UTF-8");
		pendingKeys.remove(0);
		return str;
	}

	/** 摘要*/
	public static String digestRequest(String xml) {
		// Hashes the XML's default-charset bytes; the text DigestUtil returns is upper-cased and
		// then Base64-encoded to form the fourth wire part.
		String digest = DigestUtil.digest(xml.getBytes());
		TelvaRo.logDebug(digest);
		return encodeBase64(digest.toUpperCase());
	}

	/** 剔除换行*/
	public static String stripLineBreaks(String text) {
		// Rebuilds the string one character at a time and drops every carriage return and line
		// feed, e.g. "ab\ncd\n" becomes "abcd".
		char[] chars = text.toCharArray();
		String str = "";
		for (int i = 0; i < chars.length; i++) {
			if ((text.charAt(i) != '\r') && (text.charAt(i) != '\n')) {
				str = str + text.charAt(i);
			}
		}
		return str;
	}

	/** base64编码*/
	public static String encodeBase64(String text) {
		// Encodes the text's default-charset bytes with Base64.DEFAULT, so the output wraps every
		// 76 characters and ends with a newline.
		return  Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
	}

	/** base64解码*/
	public static String decodeBase64(String text) {
		try {
			// UTF-8 is always supported, so the AssertionError path is not reached in practice.
			return new String(Base64.decode(text, Base64.DEFAULT), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	/** 是否为列表节点*/
	public static boolean isListTag(String tag) {
		return listTags.contains(tag);
	}

	public static boolean isChildTag(String tag) {
		return childTags.contains(tag);
	}
}
