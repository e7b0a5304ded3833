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
	 * null for a server picture that has only a path
	 */
	public Bitmap loadBitmap() {
		return bitmap;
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
