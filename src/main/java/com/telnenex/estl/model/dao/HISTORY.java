/*
 * Turns history records into HISTORY objects from either a database cursor or a JSON response, and
 * also supplies a fixed two-item sample list. Cursor rows supply id, workflow, vehicle, status,
 * comment, user and in/out dates by column position. JSON entries supply comment, rule, status,
 * user, level, plant, image link, time and workflow by key. Each source therefore fills a
 * different subset of fields and leaves the rest null.
 */
package com.telnenex.estl.model.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HISTORY {

	public String comment, status, user, level, in_date, vehicleid, workflowid, historyid, plant, ruleId, date_time, out_date, imageLink;
	public String hasMoreData = "false";
	
	public HISTORY() { }
	
	/**
	 * Reads columns 0 to 7 by position, so the query's column order must match these assignments.
	 * The cursor is closed before returning, so the caller cannot reuse it. An empty cursor gives
	 * an empty list.
	 */
	public static List<HISTORY> getList(Cursor cursor)
	{
		List<HISTORY> lsHistory = new ArrayList<HISTORY>(cursor.getCount());
		cursor.moveToFirst();
		
		while(!cursor.isAfterLast())
		{
			HISTORY history = new HISTORY();
			history.historyid = cursor.getString(0);
			history.workflowid = cursor.getString(1);
			history.vehicleid = cursor.getString(2);
			history.status = cursor.getString(3);
			history.comment = cursor.getString(4);
			history.user = cursor.getString(5);
			history.in_date = cursor.getString(6);
			history.out_date = cursor.getString(7);
			
			lsHistory.add(history);
			cursor.moveToNext();
		}
		cursor.close();
		
		return lsHistory;
	}

	/**
	 * Expects an object whose "STLCheckListHistory" array holds entries with every key read below.
	 * A missing key throws, and the catch returns the entries parsed before it, so a bad third
	 * entry yields a two-item list. Null or empty input returns null rather than an empty list.
	 */
	public static List<HISTORY> getList(String json)
	{
		List<HISTORY> historyList = null;
		if(json == null || json.equals(""))
			return null;
		
		historyList = new ArrayList<HISTORY>();
		try {
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(json);
			
			JSONArray histArray = (JSONArray) jsonObj.get("STLCheckListHistory");
			JSONObject jsonHistObj = null;

			for(int i = 0; i < histArray.size(); i++)
			{
				jsonHistObj = (JSONObject) histArray.get(i);
				HISTORY history = new HISTORY();
				
				history.comment = jsonHistObj.get("Comment").toString();
				history.ruleId = jsonHistObj.get("RuleId").toString();
				history.status = jsonHistObj.get("Status").toString();
				history.user = jsonHistObj.get("username").toString();
				history.level = jsonHistObj.get("level").toString();
				history.plant = jsonHistObj.get("plant").toString();
				history.imageLink = jsonHistObj.get("image_link").toString();
				history.date_time = jsonHistObj.get("datetime").toString();
				history.workflowid = jsonHistObj.get("workflowId").toString();
				
				// hasMoreData is the only optional key; without it the field keeps its "false"
				// default.
				if(jsonHistObj.get("hasMoreData") != null)
				{
					history.hasMoreData = jsonHistObj.get("hasMoreData").toString();
				}
				historyList.add(history);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return historyList;
	}
	
	/**
	 * Fixed sample records. history1 sets no imageLink, so that field stays null.
	 */
	public static List<HISTORY> getDummyData()
	{
		List<HISTORY> historyList = new ArrayList<HISTORY>();
		HISTORY history1 = new HISTORY(), history2;
		
		history1.comment = "Perfect";
		history1.ruleId = "5";
		history1.status = "YES";
		history1.user = "test";
		history1.level = "T1";
		history1.plant = "Sample Plant";
		
		historyList.add(history1);
		
		history2 = new HISTORY();
		history2.comment = "Tires are patched";
		history2.ruleId = "5";
		history2.status = "NO";
		history2.imageLink = "ss.png";
		history2.user = "Jordan";
		history2.level = "T2";
		history2.plant = "Sample Plant";
		
		historyList.add(history2);
		
		return historyList;
	}
}
