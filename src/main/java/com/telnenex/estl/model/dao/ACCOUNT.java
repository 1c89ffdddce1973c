/*
 * Parses a login response with json-simple and, when its Status is "success", copies level, plant,
 * account and edit permission into ServerSession's static fields, reporting the outcome as a
 * string. The string constants are key names that nothing in this class reads. The instance fields
 * are package-visible account values.
 */
package com.telnenex.estl.model.dao;

import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ACCOUNT {
	public static final String LOGGED_IN_USER_KEY = "LOGGED_IN_USER";
	public static final String LOGGED_IN_USER_ACCOUNT_KEY = "LOGGED_IN_USER_ACCOUNT";
	public static final String LOGGED_IN_USER_LEVEl_KEY = "LOGGED_IN_USER_LEVEL";
	public static final String LOGGED_IN_USER_PLANT_KEY = "LOGGED_IN_USER_PLANT";
	public static final String LOGGED_IN_USER_EDITABLE_PERMISSION_KEY = "LOGGED_IN_USER_EDITABLE_PERMISSION";
	public static final String NUMBER_OF_USES_KEY = "NUMBER_OF_USES";
	public static final String LAST_LOGIN_DATE = "LAST_LOGIN_DATE";
	
	
	String accountID;
	String accountName;
	String password;
	
	public static String version;

	/**
	 * Returns null only for null input and "success" only when the parsed object's Status is
	 * exactly "success". Everything else returns "failure": another status, a missing Status (the
	 * NullPointerException is caught), or a top-level value that is not an object (the
	 * ClassCastException is caught).
	 */
	public static Object getLogInResponse(String read) {
		
		if(read == null)
			return null;
		
		JSONObject loggedInObject = null;
		try
		{
			JSONParser parser = new JSONParser();
			loggedInObject = (JSONObject) parser.parse(read);
			
			if(loggedInObject.get("Status").toString().equals("success"))
			{
				ServerSession.LOGGED_IN_LEVEL = (String)loggedInObject.get("level");
				ServerSession.LOGGED_IN_PLANT = (String)loggedInObject.get("plant");
				ServerSession.LOGGED_IN_ACCOUNT = (String)loggedInObject.get("Account");
				// editrole is optional. When it is present, any value other than "0" grants edit
				// permission, so "1" or "2" sets it true. When it is absent, the previous session
				// value stays.
				if(loggedInObject.get("editrole") != null)
					ServerSession.LOGGED_IN_EDITABLE_PERMISSION = !"0".equals(loggedInObject.get("editrole").toString());
				return "success";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "failure";
	}

	/**
	 * Returns null.
	 */
	public static Map<? extends String, ? extends ACCOUNT> loadDataFromDB() {
		return null;
	}
}
