/*
 * Opens a photo by its file path, shows it, and on OK cuts and scales it into a new JPEG in the
 * app cache, then records it in BitmapStore. decode() samples and rotates the photo once in
 * createViews, and viewClick() crops that same bitmap. If decoding fails, OK only closes the
 * screen. Callers start it through startActivity(), which puts the path and the square flag into
 * the extras that createViews reads back.
 */
package jy.telvaro.views.clipimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jy.telvaro.TelvaRo;
import jy.telvaro.R;
import jy.telvaro.activity.BaseActivity;

/**
 * Crops a photo: the centre square when fixedAspectRatio, else the whole picture, at most the
 * screen width on its longer side. The result is written as a JPEG to the cache folder and added
 * to BitmapStore, then the screen returns RESULT_OK.
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * Extra keys written by startActivity() and read in createViews(); both sides must use these
	 * same constants.
	 */
	private static final String PATH = "path";
	private static final String FIXED = "fixedAspectRatio";

	private ImageView image;
	private View ok;
	private View cancel;
	private Bitmap source;
	private boolean fixed;

	public static void startActivity(Activity activity, String path, int requestCode, boolean fixedAspectRatio) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra(PATH, path);
		intent.putExtra(FIXED, fixedAspectRatio);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int requestContentLayout() {
		return R.layout.activity_clip_image;
	}

	@Override
	protected void createViews() {
		image = getViewById(image, R.id.clip_image);
		ok = getViewById(ok, R.id.clip_ok);
		cancel = getViewById(cancel, R.id.clip_cancel);
		fixed = intent.getBooleanExtra(FIXED, false);
		// May be null when the file cannot be decoded; viewClick() checks for that before
		// cropping.
		source = decode(intent.getStringExtra(PATH));
		if (fixed) {
			// 正方形预览即裁剪结果
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.getLayoutParams().height = TelvaRo.getScreenWidth();
		}
		image.setImageBitmap(source);
		setClickListener(ok, cancel);
	}

	/**
	 * Decodes the photo no smaller than needed and turns it upright by its EXIF orientation.
	 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size is the shorter side divided by the screen width, never below 1. A
		// 3000x4000 photo on a 1080-wide screen gives 3000/1080 = 2 and decodes at 1500x2000,
		// while a 600x800 one gives 0, which is raised to 1.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / TelvaRo.getScreenWidth());
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int degrees = 0;
		try {
			// An unreadable EXIF block leaves degrees at 0, so the photo is kept as decoded.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null && degrees != 0) {
			Matrix m = new Matrix();
			m.postRotate(degrees);
			// Rotating by 90 or 270 swaps width and height in the new bitmap.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	@Override
	protected void viewClick(View v) {
		if (v == ok && source != null) {
			int w = source.getWidth(), h = source.getHeight();
			int cw = fixed ? Math.min(w, h) : w, ch = fixed ? cw : h;
			// Worked example with fixed set and a 1500x2000 source: it crops 1500x1500 from
			// (0,250), the scale is min(1, 1080/1500) = 0.72, and the result is 1080x1080. Without
			// fixed, the whole 1500x2000 is kept, the scale is 1080/2000 = 0.54, and the result is
			// 810x1080. The cap at 1 keeps smaller pictures at their size.
			float scale = Math.min(1f, (float) TelvaRo.getScreenWidth() / Math.max(cw, ch));
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			Bitmap clipped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch, m, true);
			File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				boolean written = clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// The stream is closed before the check, so a failed compress still releases the
				// file. The partial file is then deleted and the screen closes without RESULT_OK.
				if (!written) {
					throw new IOException("JPEG not written");
				}
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
				finish();
				return;
			}
			ImageItem item = new ImageItem();
			item.setBitmap(clipped);
			item.setPath(file.getPath());
			// PhotoPicker.startClipImage passes the caller's isDetail as fixedAspectRatio.
			(fixed ? BitmapStore.detailItems : BitmapStore.normalItems).add(item);
			setResult(RESULT_OK);
		}
		finish();
	}
}
