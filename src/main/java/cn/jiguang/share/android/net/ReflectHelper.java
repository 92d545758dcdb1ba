/*
 * Loads classes by name and calls public methods reflectively, choosing the method from the
 * runtime classes of the given arguments.
 */
package cn.jiguang.share.android.net;

import java.lang.reflect.Method;

public class ReflectHelper {

	public static Class<?> loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}

	public static Object invokeMethod(Object target, String methodName, Object[] args) throws Exception {
		Class<?>[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			// getMethod needs an exact match on these runtime classes, and a null argument throws
			// NullPointerException here.
			types[i] = args[i].getClass();
		}
		Method method = target.getClass().getMethod(methodName, types);
		return method.invoke(target, args);
	}

}
