/*
 * Drives barcode scanning between this handler's thread and a background decode thread. Each
 * preview frame is requested with a one-shot camera callback and decoded on the decode thread, and
 * the outcome is sent back here. A failure requests the next frame, while a hit moves to SUCCESS
 * and goes to the activity with a thumbnail. The state field gates restarting so that a new frame
 * is requested only after a hit, and quitSynchronously stops the thread.
 */
package jy.telvaro.tools.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import jy.telvaro.R;
import jy.telvaro.activity.qrcode.ZxingScanActivity;
import jy.telvaro.tools.zxing.camera.CameraManager;

/**
 * Runs the scan on the main thread: preview frames are decoded one at a time on a decode thread;
 * a hit goes to ZxingScanActivity.handleDecode, a miss asks for the next frame.
 * R.id.restart_preview starts scanning again after a hit.
 */
public final class CaptureHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ZxingScanActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	/**
	 * Starts at SUCCESS so that the constructor's restartPreviewAndDecode is allowed to request
	 * the first frame.
	 */
	private State state = State.SUCCESS;

	public CaptureHandler(ZxingScanActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		// The thread is started before getLooper, which returns null for a thread that has not
		// been started.
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		// The preview starts before the first frame request, since requestPreviewFrame does
		// nothing while the camera is not previewing.
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * 解码线程：识别一帧预览图
	 */
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧未识别
		} finally {
			// Reset in finally so that state from this frame never carries into the next, whether
			// or not it decoded.
			reader.reset();
		}
		if (result == null) {
			sendEmptyMessage(DECODE_FAILED);
			return;
		}
		int w = source.getThumbnailWidth(), h = source.getThumbnailHeight();
		Message message = obtainMessage(DECODE_SUCCEEDED, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable("barcode", Bitmap.createBitmap(source.renderThumbnail(), w, h, Bitmap.Config.ARGB_8888));
		// This is the ratio of thumbnail width to cropped frame width; for example, a 600-pixel
		// crop with a 300-pixel thumbnail gives 0.5.
		bundle.putFloat("scale", (float) w / source.getWidth());
		message.setData(bundle);
		message.sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			// State SUCCESS stops further frames until an R.id.restart_preview message arrives.
			activity.handleDecode((Result) message.obj, (Bitmap) bundle.getParcelable("barcode"), bundle.getFloat("scale"));
		} else if (message.what == DECODE_FAILED) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * 停止预览和解码线程，返回前不再有结果送达
	 */
	public void quitSynchronously() {
		// DONE makes restartPreviewAndDecode a no-op from now on.
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second; an interrupted or slow thread is left to finish on its
			// own.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		// Drops results the decode thread posted before quitting, so none reach the activity after
		// this returns.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		// Only a finished scan can restart: in PREVIEW a frame is already on its way, and in DONE
		// scanning is over.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}
}
