/*
 * Camera facing values, indexed by the platform's facing number, so their order matters.
 */
package jy.telvaro.tools.zxing.camera.open;

public enum CameraFacing {
	BACK, FRONT
}
