/*
 * Holds the two fixed format sets the scanner can be restricted to: one-dimensional barcodes only,
 * or QR codes only.
 */
package jy.telvaro.tools.zxing;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * 扫描可识别的码制：条形码（快递单号）或二维码
 */
public final class DecodeFormatManager {

	/**
	 * These are shared, modifiable EnumSet instances, so a caller changing one changes it for
	 * every scan.
	 */
	public static final Collection<BarcodeFormat> ONE_D_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
			BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
			BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

	public static final Collection<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

	private DecodeFormatManager() {}
}
