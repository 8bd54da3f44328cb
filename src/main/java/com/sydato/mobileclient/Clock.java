package com.sydato.mobileclient;

/**
 * Supplies the current time, so storage and engines can be tested with a fixed clock.
 */
public interface Clock {

	/**
	 * @return milliseconds since 1970-01-01
	 */
	long now();

}
