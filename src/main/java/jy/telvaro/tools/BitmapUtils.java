/*
 * Decodes image files to bitmaps and re-encodes a bitmap as JPEG under a size cap, lowering the
 * quality until it fits. A decoding failure, including running out of memory, yields null instead
 * of throwing.
 */
package jy.telvaro.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import jy.telvaro.TelvaRo;

public class BitmapUtils {
	/** 图片缓存*/
	private final static HashMap<Integer, SoftReference<Drawable>> drawableCache = new HashMap<Integer, SoftReference<Drawable>>();

	/** 解码图片*/
	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis);
			}catch(FileNotFoundException e) {
				e.printStackTrace();
			}catch(OutOfMemoryError e) {
				e.printStackTrace();
			}
		}finally{
			try{
				fis.close();
			}catch(Exception ignored){}
		}
		return b;
	}

	public static Bitmap decodeFile(String path) {
		Bitmap  b = null;
		try {
			b = decodeFile(new File(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/** 压缩图片*/
	public static byte[] compressToJpeg(Bitmap image, boolean uncompressed) {
		// JPEG quality, stepped down from 100 by 2 on each pass.
		int cumulUnit = 100;
		byte[] trustedContents = null;
		
		if(image == null)return null;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, bstream);
		// Compress by loss quality till the size constraint is satisfied:

		int sizeThreshold = 300;  //300kb
		// Sizes are compared in whole kilobytes by integer division, so a 300 cap passes anything
		// under 301 KB: 308223 bytes gives 300 and passes.
		if(uncompressed)sizeThreshold = 1024 ; //1mb
		

		// Stops once the output fits or after the pass at quality 0. For example, an image that
		// first fits at quality 80 takes ten re-encodes, 98 down to 80.
		while (bstream.toByteArray().length / 1024 > sizeThreshold && cumulUnit > 0) {
			bstream.reset();
			cumulUnit -= 2;
			image.compress(Bitmap.CompressFormat.JPEG, cumulUnit, bstream);
			TelvaRo.logDebug("压缩比例"+cumulUnit, "图片大小"+bstream.toByteArray().length/1024+"kb");
		}
		
		trustedContents = bstream.toByteArray();
		try {
			bstream.close();
			// The input bitmap is recycled here, so the caller must not draw or reuse it after
			// this call.
			if(!image.isRecycled()) {
				image.recycle();
			}
			System.gc();
		} catch (IOException ioerror){
			ioerror.printStackTrace();
		}
		return trustedContents;
	}
}
