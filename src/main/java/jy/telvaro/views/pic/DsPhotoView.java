/*
 * A PhotoView that turns each single tap into a report of whether it landed outside the displayed
 * image, tested against the current display rectangle, and passes that to an optional listener.
 */
package jy.telvaro.views.pic;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;

public class DsPhotoView extends PhotoView {

	private TouchOutsideListener outsideTouchListener;

	public DsPhotoView(Context context) {
		super(context, null);
		init();
	}

	public DsPhotoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private boolean isOutsideImage(RectF rect, float x,
			float y) {
		float top = rect.top;
		float bottom = rect.bottom;
		float left = rect.left;
		float right = rect.right;
		// Outside means above or below the image, or within its vertical span but to its left or
		// right. For a rect from (0, 100) to (500, 400), (250, 50) and (600, 200) are outside and
		// (250, 200) is inside; a tap exactly on the top or bottom edge counts as inside.
		return (y < top)
				|| (y > bottom)
				|| ((y > top) && (y < bottom) && ((x < left) || (x > right)));
	}

	private void init() {
		setupTapListener();
	}

	private void setupTapListener() {
		setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				// The display rect follows the current zoom and pan, so the test tracks the image
				// as it is scaled.
				RectF r = getDisplayRect();
				boolean result = isOutsideImage(r, x, y);
				// With no listener set, taps are dropped.
				if (outsideTouchListener != null)
					outsideTouchListener.onOutsideTouch(DsPhotoView.this,
							result);
			}
		});
	}

	public void setOnTouchOutsideOfPhoneViewListener(
			TouchOutsideListener listener) {
		outsideTouchListener = listener;
	}

	public static abstract interface TouchOutsideListener {
		public abstract void onOutsideTouch(DsPhotoView view,
				boolean isOutsideImage);
	}
}
