/*
 * Holds login state in static fields that ACCOUNT.getLogInResponse overwrites on a successful
 * login; only mHeader belongs to an instance.
 */
package com.telnenex.estl.model.dao;

public class ServerSession {

	public static boolean LOGGED_IN_EDITABLE_PERMISSION = false;

	public static String LOGGED_IN_LEVEL = "", LOGGED_IN_PLANT = "", LOGGED_IN_USER = "", LOGGED_IN_ACCOUNT = "";
	public static String currentVehicle;
	public HEADER mHeader;
	public static String safetyValve = "";
}
