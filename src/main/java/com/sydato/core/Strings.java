/*
 * Joins arrays or iterables into one string, turning each item into text with a Stringer and
 * putting the glue only between items. The overloads without a Stringer use one that calls
 * toString on each item.
 */
package com.sydato.core;

public class Strings {

	private static final Stringer DEFAULT_STRINGER = new Stringer<Object>() {
		@Override
		public String toString(Object item) {
			// A null item here throws NullPointerException.
			return item.toString();
		}
	};

	public static <T> String join(T[] items,
	                              String glue) {
		return join(DEFAULT_STRINGER, items, glue);
	}

	public static <T> String join(Stringer<T> stringer,
	                              T[] items,
	                              String glue) {
		StringBuilder sb = new StringBuilder();

		// The first flag keeps glue off the front: ["a","b","c"] with "," gives "a,b,c", one item
		// gives just that item, and no items give an empty string.
		boolean first = true;
		for (T item : items) {
			if (first) {
				first = false;
			}
			else {
				sb.append(glue);
			}
			sb.append(stringer.toString(item));
		}

		return sb.toString();
	}

	public static <T> String join(Iterable<T> items,
	                              String glue) {
		return join(DEFAULT_STRINGER, items, glue);
	}

	public static <T> String join(Stringer<T> stringer,
	                              Iterable<T> items,
	                              String glue) {
		StringBuilder sb = new StringBuilder();

		boolean first = true;
		for (T item : items) {
			if (first) {
				first = false;
			} else {
				sb.append(glue);
			}
			sb.append(stringer.toString(item));
		}

		return sb.toString();
	}

	/**
	 * Converts one item into the text that join appends.
	 */
	public interface Stringer<T> {
		String toString(T item);
	}
}
