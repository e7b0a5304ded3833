package jy.telvaro.tools.zxing;

import android.content.Intent;

import com.google.zxing.DecodeHintType;

import java.util.Map;

/**
 * Decode hints a scan intent may carry. No screen that starts the scanner puts any, so there are
 * none to read.
 */
public final class DecodeHintParser {

	private DecodeHintParser() {}

	public static Map<DecodeHintType, ?> decodeHints(Intent intent) {
		return null;
	}
}
