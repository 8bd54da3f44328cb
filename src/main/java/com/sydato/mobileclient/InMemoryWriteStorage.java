/*
 * Keeps writes in a map keyed by write id and applies every change at once on the caller's thread.
 */
package com.sydato.mobileclient;

import java.util.HashMap;
import java.util.Map;

public class InMemoryWriteStorage implements WriteStorage {

	private final Map<String, SerializableWrite> statuses;

	@Override
	public Iterable<SerializableWrite> all() {
		// A live view, so later updates and removals show up in it.
		return statuses.values();
	}

	@Override
	public void updateOrCreate(SerializableWrite write) {
		statuses.put(write.id, write);
	}

	@Override
	public SerializableWrite get(String id) {
		return statuses.get(id);
	}

	@Override
	public void remove(String id) {
		statuses.remove(id);
	}

	@Override
	public InMemoryWriteStorage clone() {
		return new InMemoryWriteStorage(statuses);
	}

	public InMemoryWriteStorage() {
		this(new HashMap<String, SerializableWrite>());
	}

	public InMemoryWriteStorage(Map<String, SerializableWrite> statuses) {
		this.statuses = statuses;
	}

}
