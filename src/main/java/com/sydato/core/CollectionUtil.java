/*
 * Builds sets whose elements drop out once garbage-collected, via a WeakHashMap.
 */
package com.sydato.core;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class CollectionUtil {

	public static <T> Set<T> weakSet() {
		return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
	}

}
