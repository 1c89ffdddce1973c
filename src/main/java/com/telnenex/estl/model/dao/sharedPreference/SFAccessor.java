package com.telnenex.estl.model.dao.sharedPreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnenex.estl.controllers.WorkFlowApplication;

/**
 * The app's key-value store: stored user, cached server answers and the offline queues.
 */
public class SFAccessor {

	public static final String PREFERENCES_NAME = "ESTL_PREFERENCES";
	private static final SFAccessor instance = new SFAccessor();

	public static SFAccessor getInstance() {
		return instance;
	}

	private SharedPreferences preferences() {
		return WorkFlowApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" when the key is absent.
	 */
	public String getValue(String key) {
		return preferences().getString(key, "");
	}

	public boolean getBooleanValue(String key) {
		return preferences().getBoolean(key, false);
	}

	public void putValue(String key, String value) {
		preferences().edit().putString(key, value).commit();
	}

	public void putBooleanValue(String key, boolean value) {
		preferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * Like putValue, but written in the background.
	 */
	public void applyValue(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}
}
