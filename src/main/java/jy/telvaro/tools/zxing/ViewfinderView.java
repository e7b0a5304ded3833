/*
 * Draws the scanner overlay from the camera manager's framing rect: a translucent black shade over
 * the area around the rect, and green marks on its corners. Nothing is drawn until
 * setCameraManager has been called.
 */
package jy.telvaro.tools.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import jy.telvaro.tools.zxing.camera.CameraManager;

/**
 * Darkens the preview outside the framing rect and marks its corners.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		invalidate();
	}

	/**
	 * No result picture is kept over the preview, so this only redraws the empty viewfinder.
	 */
	public void clearResultBitmap() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth(), height = getHeight();
		paint.setColor(0x60000000);
		// The four rects tile the view without overlap: full-width strips above and below the
		// frame, and side strips only between its top and bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		// 四个角
		paint.setColor(0xff00c000);
		paint.setStrokeWidth(8);
		// Each corner arm is a sixth of the frame's shorter side, e.g. 100 px for a 600x600 frame.
		int len = Math.min(frame.width(), frame.height()) / 6;
		for (int i = 0; i < 4; i++) {
			// For i, values 0 and 1 are the top corners and 0 and 2 the left ones; each arm points
			// inward from its corner.
			int x = i % 2 == 0 ? frame.left : frame.right, y = i < 2 ? frame.top : frame.bottom;
			canvas.drawLine(x, y, x + (i % 2 == 0 ? len : -len), y, paint);
			canvas.drawLine(x, y, x, y + (i < 2 ? len : -len), paint);
		}
	}
}
