package com.valrilin.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Keeps one item of type T in SharedPreferences as JSON, under the class name of T. The file is
 * opened by name from whatever context is passed, so a BroadcastReceiver's context reads the same
 * item that a screen saved.
 */
public class SavePrefs<T> {

	private static final String PREFS_NAME = "SavePrefs";

	private final SharedPreferences prefs;
	private final Class<T> type;
	private final String key;
	private final Gson gson = new Gson();

	public SavePrefs(Context context, Class<T> type) {
		this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.type = type;
		this.key = type.getName();
	}

	/**
	 * Replaces the stored item. null clears it, so load() gives null afterwards.
	 */
	public void save(T item) {
		SharedPreferences.Editor editor = prefs.edit();
		if (item == null) {
			editor.remove(key);
		} else {
			editor.putString(key, gson.toJson(item));
		}
		editor.commit();
	}

	/**
	 * The stored item, or null when nothing is stored.
	 */
	public T load() {
		String json = prefs.getString(key, null);
		if (json == null) {
			return null;
		}
		return gson.fromJson(json, type);
	}
}
