/*
 * Immutable holder for an opened camera with the id, facing and orientation read when it was
 * opened; toString prints them as "Camera #id : FACING,orientation".
 */
package jy.telvaro.tools.zxing.camera.open;

import android.hardware.Camera;

public final class OpenCamera {

	private final int cameraId;
	private final Camera camera;
	private final CameraFacing facing;
	/**
	 * Orientation as read from Camera.CameraInfo, in degrees.
	 */
	private final int orientation;

	public OpenCamera(int cameraId, Camera camera, CameraFacing facing,
			int orientation) {
		this.cameraId = cameraId;
		this.camera = camera;
		this.facing = facing;
		this.orientation = orientation;
	}

	@Override
	public String toString() {
		return "Camera #" + cameraId + " : " + facing + ',' + orientation;
	}

	/**
	 * 返回已开启的摄像头对象
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * 返回当前OpenCamera的摄像头方向
	 */
	public CameraFacing getFacing() {
		return facing;
	}

	/**
	 * 返回OpenCamera的旋转角度
	 */
	public int getOrientation() {
		return orientation;
	}
}
