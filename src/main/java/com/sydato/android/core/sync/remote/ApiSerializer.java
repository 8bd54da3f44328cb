/*
 * Push-side conversion that ApiDataStore calls with the full list of local rows.
 */
package com.sydato.android.core.sync.remote;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Turns local rows into the change set the server takes.
 */
public interface ApiSerializer<T> {

    JsonObject serialize(List<T> items);

}
