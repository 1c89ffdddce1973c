/*
 * Builds a HEADER from the first object of a JSON array, falling back to placeholder values when
 * parsing fails.
 */
package com.telnenex.estl.model.dao;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HEADER {

	public String username;
	public String datetime = "--";
	public String level = "-";
	public String plant = "--";
	public String vehicleId = "--";
	public String workflowId;
	
	public HEADER() {}
	
	/**
	 * Null or empty input returns null. Any other string returns a HEADER even if parsing fails,
	 * keeping the "--" and "-" defaults. Fields are copied in order, so a missing "level" key
	 * leaves datetime and vehicleId set while level, plant, username and workflowId keep their
	 * defaults. An empty array keeps every default.
	 */
	public static HEADER getHeader(String json)
	{
		HEADER header = null;
		if(json == null)
			return null;
		
		if(json != null && !json.equals(""))
		{
			header = new HEADER();
			try {
				JSONParser parser = new JSONParser();
				JSONArray array = (JSONArray) parser.parse(json);
				JSONObject jsonObject = null;
				
				if(array != null && array.size() > 0)
				{
					jsonObject = (JSONObject) array.get(0);
					header.datetime = jsonObject.get("datetime").toString();
					header.vehicleId = jsonObject.get("vehicleId").toString();
					header.level = jsonObject.get("level").toString();
					header.plant = jsonObject.get("plant").toString();
					header.username = jsonObject.get("username").toString();
					header.workflowId = jsonObject.get("workflowId").toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return header;
	}
}
