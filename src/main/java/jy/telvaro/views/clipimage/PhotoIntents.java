/*
 * Builds a camera intent that asks the camera app to write its full photo to the given Uri.
 */
package jy.telvaro.views.clipimage;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class PhotoIntents {

	/**
	 * 拍照，照片写入output
	 */
	public static Intent capture(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return intent;
	}
}
