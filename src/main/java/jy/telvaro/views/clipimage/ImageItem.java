package jy.telvaro.views.clipimage;

import android.graphics.Bitmap;

/**
 * One picture of BitmapStore: a bitmap picked on the phone with its file path, or only the path
 * of a picture the server already has.
 */
public class ImageItem {

	private Bitmap bitmap;
	private String path;

	/**
	 * A copy of the picture, null for a server picture that has only a path. Callers may recycle
	 * it (BitmapUtils.compressToJpeg does): the item keeps its own.
	 */
	public Bitmap loadBitmap() {
		return bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
	}

	/** Frees the picture the item keeps. */
	void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
