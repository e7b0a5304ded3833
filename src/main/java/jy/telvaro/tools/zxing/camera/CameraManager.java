/*
 * Owns the camera used by the scanner: openDriver opens it, picks a preview size and orientation
 * and attaches the surface, and startPreview, stopPreview and closeDriver manage its lifecycle.
 * Single frames are requested with one-shot callbacks and delivered as handler messages. The
 * framing rect is computed in screen pixels and cached until the manual size changes.
 * buildLuminanceSource rotates a frame upright when needed and maps that rect onto it.
 */
package jy.telvaro.tools.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

import jy.telvaro.tools.zxing.camera.open.CameraFacing;
import jy.telvaro.tools.zxing.camera.open.CameraOpener;
import jy.telvaro.tools.zxing.camera.open.OpenCamera;

/**
 * Opens the camera, runs its preview, hands out single preview frames and the framing rect, in
 * screen pixels, the frames are cropped to.
 */
public final class CameraManager {

	private final Point screen;
	private OpenCamera camera;
	private Rect framingRect;
	private int manualWidth, manualHeight;
	private int previewWidth, previewHeight;
	private boolean previewing, rotated;

	public CameraManager(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screen = new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 开启摄像头并设置预览界面
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Reuses a camera that is already open; a second openDriver call only reapplies the
			// parameters and the surface.
			camera = CameraOpener.openCamera(-1);
			if (camera == null) {
				throw new IOException("No camera");
			}
		}
		Camera c = camera.getCamera();
		Camera.Parameters params = c.getParameters();
		// The preview size nearest the screen's shape, at most 1920x1080.
		float ratio = (float) Math.max(screen.x, screen.y) / Math.min(screen.x, screen.y);
		Camera.Size best = null;
		// Ratios are long side over short side, e.g. 1920x1080 gives 1.78. Sizes within 0.15 of
		// the screen's ratio and of at most 1920*1080 pixels qualify, and the one with the largest
		// area wins.
		for (Camera.Size s : params.getSupportedPreviewSizes()) {
			if (Math.abs((float) s.width / s.height - ratio) < 0.15f && s.width * s.height <= 1920 * 1080
					&& (best == null || s.width * s.height > best.width * best.height)) {
				best = s;
			}
		}
		// With no close match, the camera keeps its default preview size.
		if (best != null) {
			params.setPreviewSize(best.width, best.height);
		}
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		c.setParameters(params);
		// Read back after setParameters so that the stored size is the one the camera actually
		// uses.
		Camera.Size size = c.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// 竖屏显示
		int o = camera.getOrientation();
		// An orientation of 90 or 270 means frames arrive turned sideways to the screen, so
		// buildLuminanceSource must rotate them.
		rotated = o % 180 != 0;
		// Front cameras get the mirrored value, e.g. an orientation of 270 gives 90.
		c.setDisplayOrientation(camera.getFacing() == CameraFacing.FRONT ? (360 - o) % 360 : o);
		c.setPreviewDisplay(holder);
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.getCamera().release();
			camera = null;
		}
		previewing = false;
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.getCamera().startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending frame request first, so no frame is delivered after the preview
			// stops.
			camera.getCamera().setOneShotPreviewCallback(null);
			camera.getCamera().stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with arg1/arg2 the frame size and obj
	 * the YUV bytes.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int message) {
		// Does nothing unless previewing, and each call yields at most one frame.
		if (camera != null && previewing) {
			camera.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 扫描框（屏幕坐标）：默认居中、宽为屏幕5/8的正方形，或setManualFramingSize指定的大小
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			// The default is a centred square 5/8 of the screen width: a 1080x1920 screen gives
			// 675x675 at left 202, top 622. A manual size is capped to the screen.
			int w = manualWidth > 0 ? Math.min(manualWidth, screen.x) : screen.x * 5 / 8;
			int h = manualWidth > 0 ? Math.min(manualHeight, screen.y) : w;
			int left = (screen.x - w) / 2, top = (screen.y - h) / 2;
			framingRect = new Rect(left, top, left + w, top + h);
		}
		return framingRect;
	}

	public synchronized void setManualFramingSize(int width, int height) {
		manualWidth = width;
		manualHeight = height;
		// Clears the cache so the next getFramingRect uses the new size.
		framingRect = null;
	}

	/**
	 * Turns a preview frame upright like the screen (only its Y plane is kept) and crops it to the
	 * framing rect.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		if (rotated) {
			byte[] upright = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Rotates 90 degrees clockwise: source pixel (x, y) lands at row x, column
					// height-1-y of the upright image. Only the first width*height bytes, the Y
					// plane, are read.
					upright[x * height + height - y - 1] = data[x + y * width];
				}
			}
			data = upright;
			int t = width;
			width = height;
			height = t;
		}
		Rect f = getFramingRect();
		// Scales screen coordinates to frame coordinates: left 202 on a 1080-wide screen becomes
		// 202*720/1080 = 134 in a 720-wide upright frame.
		int left = f.left * width / screen.x, top = f.top * height / screen.y;
		return new PlanarYUVLuminanceSource(data, width, height, left, top,
				f.right * width / screen.x - left, f.bottom * height / screen.y - top, false);
	}
}
