/*
 * Single-method callback that receives a string result; CallbackHolder keeps one instance of it.
 */
package jy.telvaro.tools;

public interface ResultCallback {
	public void onResult(String result);
}
