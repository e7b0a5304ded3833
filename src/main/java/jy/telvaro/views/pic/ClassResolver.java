/*
 * Loads a class by name and turns a missing class into an unchecked IllegalArgumentException that
 * keeps the name and the cause.
 */
package jy.telvaro.views.pic;

/**
 * Class.forName without the checked exception.
 */
public class ClassResolver {

	public static Class<?> resolve(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(className, e);
		}
	}
}
