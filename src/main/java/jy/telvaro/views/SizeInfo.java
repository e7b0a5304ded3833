/*
 * Holds an index and a float ratio with plain getters and setters and no other logic.
 */
package jy.telvaro.views;

public class SizeInfo {
	private int index;
	private float ratio;
	public float getRatio() {
		return ratio;
	}
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex() {
		return index;
	}
}
