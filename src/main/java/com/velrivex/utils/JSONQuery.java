package com.velrivex.utils;

import org.json.JSONArray;

/**
 * Reads values from a JSON document by dotted paths ("data.status.code"); the lookups are
 * com.taltabex.mqtt.JSONQuery's, with the one-argument forms the community's callers use.
 */
public class JSONQuery extends com.taltabex.mqtt.JSONQuery {

	public JSONQuery(String jsonStr) {
		super(jsonStr);
	}

	/** The value at the path as text, null when absent. */
	public String get(String path) {
		return getString(path);
	}

	public int getInt(String path) {
		return getInt(path, 0);
	}

	public long getLong(String path) {
		return getLong(path, 0);
	}

	/** The array at the path, empty when absent. */
	public JSONArray getJSONArray(String path) {
		return getArray(path);
	}
}
