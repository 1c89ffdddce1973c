/*
 * Holds a group id, an optional vehicle id, title and description string lists, and a map from
 * strings to integer decisions that callers fill in; the final collections start empty and are
 * never replaced.
 */
package com.telnenex.estl.model.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Group {
	public final List<String> childrenTitle = new ArrayList<String>();
	public final List<String> childrenDesc = new ArrayList<String>();

	public String mVehicleId, mGroupId;
	public final HashMap<String, Integer> ruleDecision = new HashMap<String, Integer>();

	/**
	 * mVehicleId stays null with this constructor.
	 */
	public Group(String groupID) {
		mGroupId = groupID;
	}
	
	public Group(String groupID, String vehicleID) {
		mGroupId = groupID;
		mVehicleId = vehicleID;
	}
}
