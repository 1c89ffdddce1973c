package com.telnenex.estl.reference;

/**
 * App-wide settings: where data is taken from, and the workflow and notification levels.
 */
public class CONFIG {

	public enum DATA_LEVEL {
		DUMMY_DATA,
		CACHE_FIRST,
		INTERNET_FIRST
	}

	public enum WORKFLOW_LEVEL {
		NOT_CREATED
	}

	public enum NOTIFICATION_LEVEL {
		NOT_SET,
		ONE_DAY_BEFORE
	}

	/**
	 * Starts as DUMMY_DATA, so the first DataStore seeds the local database; it then turns to
	 * CACHE_FIRST.
	 */
	public static DATA_LEVEL DATA_PREF = DATA_LEVEL.DUMMY_DATA;
}
