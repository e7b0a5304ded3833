/*
 * One shared static slot for a ResultCallback; storing a new callback replaces the previous one.
 */
package jy.telvaro.tools;

public class CallbackHolder {
	public static ResultCallback callback = null;
}
