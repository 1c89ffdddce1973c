/*
 * Builds VEHICLE objects, each holding an id, details text and a brake value, from either a
 * database cursor or a JSON response. The cursor readers take id and details from columns 0 and 1
 * and leave brake_value null; the JSON reader also fills brake_value. getMap keys the cursor rows
 * by vehicle id.
 */
package com.telnenex.estl.model.dao;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class VEHICLE implements Serializable {

	public String vehicleID, details, brake_value;

	public VEHICLE() {}
 
	/**
	 * Walks every row from the first and closes the cursor when done; an empty cursor gives an
	 * empty list.
	 */
	public static List<VEHICLE> getList(Cursor cur)
	{
		List<VEHICLE> query_result_vehicle = new ArrayList<VEHICLE>(cur.getCount());
		cur.moveToFirst();
		VEHICLE vehicle;
		
		while(!cur.isAfterLast())
		{
			vehicle = new VEHICLE();
			vehicle.vehicleID = cur.getString(0);
			vehicle.details = cur.getString(1);
			query_result_vehicle.add(vehicle);
			cur.moveToNext();
		}
		cur.close();
		
		return query_result_vehicle;
	}
	
	/**
	 * Expects an object with an "STLVehicleList" array. VehicleId, VehicleInfo and brake_value are
	 * all required, and a missing one stops parsing with the vehicles read so far. Null or empty
	 * input returns null.
	 */
	public static List<VEHICLE> getList(String read)
	{
		if(read == null || read.equals(""))
			return null;
		
		JSONObject vehicleJson;
		List<VEHICLE> vehicles = new ArrayList<VEHICLE>();
		
		try 
		{
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(read);
			
			JSONArray vehicleArray = (JSONArray) jsonObj.get("STLVehicleList");
			
			for(int i = 0; i < vehicleArray.size(); i++)
			{ 
				vehicleJson = (JSONObject) vehicleArray.get(i);
				VEHICLE vc = new VEHICLE();
				
				vc.vehicleID = vehicleJson.get("VehicleId").toString();
				vc.details = vehicleJson.get("VehicleInfo").toString();
				vc.brake_value = vehicleJson.get("brake_value").toString();
				
				vehicles.add(vc);
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return vehicles;
	}
	
	/**
	 * Rows that share an id collapse into one entry: the later row replaces the earlier, so two
	 * rows with id "7" leave one entry holding the second row's details. The cursor is closed when
	 * done.
	 */
	public static Map<? extends String, ? extends VEHICLE> getMap(Cursor cur)
	{
		Map<String, VEHICLE> query_result_vehicle = new HashMap<String, VEHICLE>();
		cur.moveToFirst();
		VEHICLE vehicle;
		
		while(!cur.isAfterLast())
		{
			vehicle = new VEHICLE();
			vehicle.vehicleID = cur.getString(0);
			vehicle.details = cur.getString(1);
			query_result_vehicle.put(vehicle.vehicleID, vehicle);
			cur.moveToNext();
		}
		cur.close();
		
		return query_result_vehicle;
	}
	
	/**
	 * Returns null.
	 */
	public static Map<? extends String, ? extends VEHICLE> loadDataFromDB() {
		return null;
	}
}
