/*
 * Holds a workflow entry row with package-private fields and reads such rows from a database
 * cursor by column position; getList leaves bitmap unset.
 */
package com.telnenex.estl.model.dao;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class W_ENTRY {

	String workflowID, accountID, vehicleID, ruleID, status, deadline;
	Bitmap bitmap;
	String lstUpdtTime, toBeUpdated;
	
	public W_ENTRY() { }
	
	/**
	 * Returns null.
	 */
	public static ConcurrentHashMap<String, W_ENTRY> loadDataFromDB() {
		synchronized (W_ENTRY.class) {
		}
		return null;
	}
	
	/**
	 * Columns 0 to 7 fill workflowID, accountID, vehicleID, ruleID, status, lstUpdtTime,
	 * toBeUpdated and deadline in that order. The cursor is closed after the last row, and an
	 * empty cursor gives an empty list.
	 */
	public static List<W_ENTRY> getList(Cursor cur)
	{
		List<W_ENTRY> query_result_wentry = new ArrayList<W_ENTRY>(cur.getCount());
		cur.moveToFirst();
		W_ENTRY wentry;
		
		while(!cur.isAfterLast())
		{
			wentry = new W_ENTRY();
			wentry.workflowID = cur.getString(0);
			wentry.accountID = cur.getString(1);
			wentry.vehicleID = cur.getString(2);
			wentry.ruleID = cur.getString(3);
			wentry.status = cur.getString(4);
			wentry.lstUpdtTime = cur.getString(5);
			wentry.toBeUpdated = cur.getString(6);
			wentry.deadline = cur.getString(7);
			query_result_wentry.add(wentry);
			cur.moveToNext();
		}
		cur.close();
		
		return query_result_wentry;
	}
}
