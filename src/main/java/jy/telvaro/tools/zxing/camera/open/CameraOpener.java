/*
 * Opens a camera by id, or the first back-facing camera when the id is negative, and wraps it with
 * its facing and orientation in an OpenCamera. It returns null when the device reports no cameras
 * or when an explicit id is out of range.
 */
package jy.telvaro.tools.zxing.camera.open;

import android.hardware.Camera;
import android.util.Log;

public final class CameraOpener {

	private static final String logTag = CameraOpener.class.getName();

	private CameraOpener() {}

	/**
	 * 开启摄像头
	 * 
	 * @param cameraId
	 *            摄像头Id
	 * @return OpenCamera
	 */
	public static OpenCamera openCamera(int cameraId) {
		Camera camera = null;
		Camera.CameraInfo cameraInfo = null;
		int numCameras = Camera.getNumberOfCameras();
		if (numCameras == 0) {
			Log.w(logTag, "No cameras!");
			return null;
		}
		// A negative id means no explicit choice, so the loop below scans for a back camera.
		boolean explicitRequest = cameraId >= 0;
		int index = 0;
		if (!explicitRequest) {
			// 查找后向摄像头
			while (index < numCameras) {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(index, cameraInfo);
				// The facing number indexes the enum directly, so 0 maps to BACK and 1 to FRONT.
				CameraFacing reportedFacing = CameraFacing.values()[cameraInfo.facing];
				if (reportedFacing == CameraFacing.BACK) {
					break;
				}
				index++;
			}
		} else {
			index = cameraId;
			if (index < numCameras) {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(index, cameraInfo);
			}
		}
		// 开启摄像头
		if (index < numCameras) {
			Log.i(logTag, "Opening camera #" + index);
			camera = Camera.open(index);
		} else {
			if (explicitRequest) {
				Log.w(logTag,
						"Requested camera does not exist: " + cameraId);
				camera = null;
			} else {
				Log.i(logTag, "No camera facing " + CameraFacing.BACK
						+ "; returning camera #0");
				// The scan ended with index equal to numCameras, so camera 0 is opened and its
				// info is reloaded, because cameraInfo still describes the last camera scanned.
				camera = Camera.open(0);
				index = 0;
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(0, cameraInfo);
			}
		}
		if (camera != null) {
			return new OpenCamera(index, camera,
					CameraFacing.values()[cameraInfo.facing],
					cameraInfo.orientation);
		}
		return null;
	}

}
