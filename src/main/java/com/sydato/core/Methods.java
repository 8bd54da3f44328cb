/*
 * Turns a reflected Method into a comma-separated string of declaring class name, method name and
 * parameter type names, and resolves such a string back into a public Method. Parameter types are
 * looked up through a name cache that starts with the primitive types, because Class.forName
 * cannot load names like "int".
 */
package com.sydato.core;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Methods {

	/**
	 * Maps Class.getName() names to classes. It starts with void and the eight primitives, and
	 * forName adds each class it loads.
	 */
	private static final Map<String, Class> BUILT_IN_MAP = new HashMap<String, Class>();
	static {
		for (Class c : new Class[] { Void.TYPE, Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE, Float.TYPE, Double.TYPE, Long.TYPE }) {
			BUILT_IN_MAP.put(c.getName(), c);
		}
	}

	public static Class forName(String name) throws ClassNotFoundException {
		Class c = BUILT_IN_MAP.get(name);
		if (c == null) {
			// An unknown name is loaded once and stored, so later lookups of it skip
			// Class.forName; a failed load throws ClassNotFoundException and stores nothing.
			BUILT_IN_MAP.put(name, c = Class.forName(name));
		}
		return c;
	}

	public static String serialize(Method method) {
		Class<?> declaring = method.getDeclaringClass();
		String name = method.getName();
		Class<?>[] types = method.getParameterTypes();
		// Example: String.substring(int,int) becomes "java.lang.String,substring,int,int", and a
		// method without parameters ends in a trailing comma.
		return declaring.getName() + "," + name + "," + Strings.join(new Strings.Stringer<Class<?>>() {
			@Override
			public String toString(Class<?> item) {
				return item.getName();
			}
		}, types, ",");
	}

	public static Method deserialize(String serialized) throws ClassNotFoundException, NoSuchMethodException {
		// split drops trailing empty strings, so "a.B,run," yields two parts and an empty
		// parameter array.
		String[] parts = serialized.split(",");

		Class<?> declaring = getDeclaring(parts);
        Class<?>[] paramTypes = getParamTypes(parts);

		return getMethod(declaring, parts[1], paramTypes);
	}

	private static Class<?> getDeclaring(String[] parts) throws ClassNotFoundException {
		// Calls Class.forName directly rather than the cache, since a declaring class is never
		// primitive.
		return Class.forName(parts[0]);
	}

	private static Class<?>[] getParamTypes(String[] parts) throws ClassNotFoundException {
		Class<?>[] paramTypes = new Class[parts.length - 2];
		for (int i = 0; i < parts.length - 2; i++) {
            paramTypes[i] = forName(parts[i + 2]);
        }
		return paramTypes;
	}

	private static Method getMethod(Class<?> declaring, String name, Class<?>[] paramTypes) throws NoSuchMethodException {
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match exactly.
		return declaring.getMethod(name, paramTypes);
	}
}
