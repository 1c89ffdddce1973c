/*
 * Represents a workflow record built from a database cursor or a JSON array, starting from
 * defaults set in the constructor. The constructor marks status and id as NOT_CREATED and stamps
 * both dates with the current time through Utils.secsToHourFormat. Each reader then overwrites
 * only the fields its source supplies, so any field its source lacks keeps its default or stays
 * null.
 */
package com.telnenex.estl.model.dao;

import android.database.Cursor;

import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.reference.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class WORKFLOW implements Serializable {

	public static final String QUEUE = "WORKFLOW_QUEUE", QUEUE_IMAGE = "WORKFLOW_QUEUE_IMAGE";

	public String vechicleID, username, status, pendingwith, initiated_date, deadline, workflowID, lastupdttime, datetime, level, plant,
			notification, inspectionId;

	public WORKFLOW() {
		status = CONFIG.WORKFLOW_LEVEL.NOT_CREATED.name();
		workflowID = CONFIG.WORKFLOW_LEVEL.NOT_CREATED.name();
		notification = "";
		inspectionId = "";
		// Dividing System.currentTimeMillis() by 1000 passes whole seconds since the epoch,
		// dropping the milliseconds.
		initiated_date = Utils.secsToHourFormat(System.currentTimeMillis() / 1000);
		lastupdttime = Utils.secsToHourFormat(System.currentTimeMillis() / 1000);
	}

	/**
	 * Returns null.
	 */
	public static ConcurrentHashMap<String, WORKFLOW> loadDataFromDB() {
		synchronized (WORKFLOW.class) {
		}
		return null;
	}

	/**
	 * Reads columns 0 to 7 by position and closes the cursor. inspectionId keeps its constructor
	 * default of "", and username, level, plant and datetime stay null.
	 */
	public static List<WORKFLOW> getList(Cursor cur) {
		List<WORKFLOW> query_result_workflow = new ArrayList<WORKFLOW>(cur.getCount());
		cur.moveToFirst();
		WORKFLOW workflow;

		while (!cur.isAfterLast()) {
			workflow = new WORKFLOW();
			workflow.workflowID = cur.getString(0);
			workflow.vechicleID = cur.getString(1);
			workflow.status = cur.getString(2);
			workflow.initiated_date = cur.getString(3);
			workflow.deadline = cur.getString(4);
			workflow.lastupdttime = cur.getString(5);
			workflow.pendingwith = cur.getString(6);
			workflow.notification = cur.getString(7);

			query_result_workflow.add(workflow);
			cur.moveToNext();
		}
		cur.close();
		return query_result_workflow;
	}

	/**
	 * True only for a non-null, non-empty value other than NOT_SET's name, so the constructor
	 * default of "" counts as no notification.
	 */
	public boolean isNotificationpresent() {
		return notification != null && !notification.equals("") && !notification.equals(CONFIG.NOTIFICATION_LEVEL.NOT_SET.name());
	}

	/**
	 * Expects a top-level JSON array of objects rather than an object that wraps an array. Every
	 * key read is required, and a missing one stops parsing with the workflows read so far. Status
	 * is not read, so it stays NOT_CREATED.
	 */
	public static List<WORKFLOW> getList(String read) {
		if (read == null || read.equals(""))
			return null;

		JSONObject workflowJson;
		List<WORKFLOW> workflows = new ArrayList<WORKFLOW>();

		try {
			JSONParser parser = new JSONParser();
			JSONArray jsonArray = (JSONArray) parser.parse(read);

			for (int i = 0; i < jsonArray.size(); i++) {
				workflowJson = (JSONObject) jsonArray.get(i);
				WORKFLOW wf = new WORKFLOW();

				wf.datetime = workflowJson.get("datetime").toString();
				wf.vechicleID = workflowJson.get("vehicleId").toString();
				wf.plant = workflowJson.get("plant").toString();
				wf.username = workflowJson.get("username").toString();
				wf.workflowID = workflowJson.get("workflowId").toString();
				wf.level = workflowJson.get("level").toString();
				wf.inspectionId = workflowJson.get("InspectionId").toString();

				workflows.add(wf);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return workflows;
	}
}
