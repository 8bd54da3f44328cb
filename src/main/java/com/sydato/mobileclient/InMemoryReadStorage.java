/*
 * Keeps responses in a HashMap for the object's lifetime; put replaces any response already stored
 * under the same key.
 */
package com.sydato.mobileclient;

import java.util.HashMap;
import java.util.Map;

public class InMemoryReadStorage implements ReadStorage {

	private final Map<String, TimestampedResponse> responses = new HashMap<>();

	@Override
	public TimestampedResponse get(String key) {
		return responses.get(key);
	}

	@Override
	public void put(String key, TimestampedResponse response) {
		responses.put(key, response);
	}

}
