/*
 * Fills the local database with a fixed set of sample workflows, their per-rule entries, review
 * history rows and vehicle records, but only when the vehicle query returns no rows. The one
 * static method looks up each statement in API_MAP.dbapiMap by an API_MAP.ITEM key and passes it,
 * with positional string arguments, to the DBAccessor, so the order of arguments in every call
 * must match the placeholders of the mapped statement. Twelve workflows are written in turn; each
 * is followed by its six entry rows, and eight of them also get two history rows. The vehicle rows
 * come last, and the cursor from the guard query is closed once at the end.
 */
package com.telnenex.estl.model;

import android.database.Cursor;

import com.telnenex.estl.model.dao.db.DBAccessor;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.reference.Utils;

/**
 * Has no fields and no instance methods, so callers use it only through its static seeding method.
 */
public class DUMMY {
	

	/**
	 * Takes an open DBAccessor, which is dereferenced at once and so must not be null. Nothing is
	 * returned and no insert result is checked, so one failed insert does not stop the ones after
	 * it. A second call after a completed run finds vehicle rows and inserts nothing.
	 */
	public static void loadDummyDataToDB(DBAccessor dba)
	{
		// This cursor serves only as the "already seeded" test. It stays open while the inserts
		// run and is closed after the if block.
		Cursor c = dba.getQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.GET_VEHICLES));

		// Any row in the vehicle query skips the whole block, so this method never adds a second
		// copy of the sample data to a database that already has vehicles.
		if (Utils.isCursorEmpty(c)) {

			
			// CREATE_WORKFLOW takes these arguments in order: the workflow id, a registration, a
			// status, two date-time strings, the formatted current time, a name and a notification
			// level name. The same id string is passed first to each entry row of this workflow
			// and second to each of its history rows. Dividing milliseconds by 1000 is long
			// integer division, which truncates to whole seconds, so 12,345 ms becomes 12 s before
			// formatting. The time is computed anew in every CREATE_WORKFLOW call, so two
			// workflows can get values a second apart.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "1","MH07HT5949","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
							Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", CONFIG.NOTIFICATION_LEVEL.ONE_DAY_BEFORE.name()
							);

			// INSERT_WORKFLOW_ENTRY takes the workflow id, a rule code, a status, a flag written
			// as the string "true" or "false", a remark and a trailing text value. Every workflow
			// gets the same six codes in the same order: 1D, 2D, 2E, 2F, 2G and 2H.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "1D", 
					"PENDING", "true", "This is fine", "");

			// Across all entries the remarks alternate between the two phrases, starting with the
			// first phrase at 1D, so 2D, 2F and 2H always carry the second one.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "2D",
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "2F",
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "1", "2H",
					"PENDING", "true", "Needs to be verified", "");

			// 2nd 

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "2","MH07HT6079","PENDING","20-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", CONFIG.NOTIFICATION_LEVEL.NOT_SET.name()
					);

			// These are the entries of workflow 2. Its CREATE_WORKFLOW call just above passes
			// NOT_SET as the notification level, and it is the only workflow that does.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			// The 2E and 2F entries of workflows 2 and 3 are the only entries with the "false"
			// flag and a non-empty trailing value. Every other entry passes "true" and an empty
			// string, so these four rows are the only sample data for the other case.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "2E", 
					"PENDING", "false", "This is fine", "somelink");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "2F", 
					"PENDING", "false", "Needs to be verified", "somelink");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "2", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"2", "MH07HT6079", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			// INSERT_WORKFLOW_HISTORY takes a sequence number, the workflow id, the registration,
			// a status, a message, a name and two date strings. The sequence restarts at "1" in
			// each workflow, so it is unique only together with the workflow id. The registration
			// is typed again here rather than read from the workflow, so it must be kept in step
			// with the CREATE_WORKFLOW call for the same id. The rule codes in the two messages
			// match the 2E and 2F entries of the workflow.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"2", "MH07HT6079",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			// 3rd


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "3","KA03HT4745","PENDING","20-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Vikram", CONFIG.NOTIFICATION_LEVEL.ONE_DAY_BEFORE.name()
					);

			// Workflow 3 repeats the entry pattern of workflow 2, including the two "false" rows
			// for 2E and 2F, under its own id.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "2E", 
					"PENDING", "false", "This is fine", "somelink");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "2F", 
					"PENDING", "false", "Needs to be verified", "somelink");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "3", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"3", "KA03HT4745", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"3", "KA03HT4745",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			
			// 4th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "4","KA04HT4746","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Kiran", CONFIG.NOTIFICATION_LEVEL.ONE_DAY_BEFORE.name()
					);

			// From workflow 4 onward every entry passes "true" with an empty trailing value.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "4", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"4", "KA04HT4746", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"4", "KA04HT4746",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			
			// 5th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "5","MH07HT4749","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// The CREATE_WORKFLOW call for workflow 5 passes an empty string as the notification
			// level instead of an enum name. Workflows 6 and 9 to 12 do the same, workflow 2
			// passes NOT_SET and the others pass ONE_DAY_BEFORE. Code that reads this column
			// therefore sees three different kinds of value.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "5", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"5", "MH07HT4749", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"5", "MH07HT4749",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			
			// 6th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "6","MH06HT4748","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// These are the entries of workflow 6. Its history rows follow under the same id, and
			// they give the registration again exactly as its CREATE_WORKFLOW call does.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "6", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"6", "MH06HT4748", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"6", "MH06HT4748",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			// 7th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "7","KR04HT4746","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Rohan", CONFIG.NOTIFICATION_LEVEL.ONE_DAY_BEFORE.name()
					);

			// Workflows 7 and 8 are the only ones created with the names passed in their own
			// CREATE_WORKFLOW calls. Their entry and history rows follow the same pattern as
			// workflow 4.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "7", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"7", "KR04HT4746", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"7", "KR04HT4746",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			

			// 8th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "8","KR03HT4745","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Manoj", CONFIG.NOTIFICATION_LEVEL.ONE_DAY_BEFORE.name()
					);

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "8", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"8", "KR03HT4745", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"8", "KR03HT4745",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			// 9th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "9","KA07HT4749","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// Workflow 9 gets entries but no history rows, as do workflows 1, 11 and 12. Only the
			// other eight workflows have history.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "9", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			

			// 10th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "10","AP06HT4748","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// The entries of workflow 10 are followed by the last two history rows written by this
			// method.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "10", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
			//history
			
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"1",
					"10", "AP06HT4748", 
					"SUBMITTED","Rule 2E Not matching", "Vikram", "20-Dec-2015", "26-Dec-2015");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_HISTORY),"2", 
					"10", "AP06HT4748",
					"SUBMITTED", "Rule 2F Not matching", "Kiran", "26-Dec-2015", "30-Dec-2015");
			
			// 11th


			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "11","AP05HT4747","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// Workflow 11 ends with its entries and has no history rows.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "11", "2H", 
					"PENDING", "true", "Needs to be verified", "");
					
			// 12th

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.CREATE_WORKFLOW), "12","KA04HT4746","PENDING","30-Dec-2015::12:12:12","31-JAN-2016::12:12:12",
					Utils.secsToHourFormat(System.currentTimeMillis()/1000),"Arun", ""
					);

			// Workflow 12 was created with the same registration as workflow 4, so two workflows
			// refer to one vehicle row. Only eleven distinct registrations are used by the twelve
			// workflows.
			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "1D", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "2D", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "2E", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "2F", 
					"PENDING", "true", "Needs to be verified", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "2G", 
					"PENDING", "true", "This is fine", "");

			dba.insertQuery(API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_WORKFLOW_ENTRY), "12", "2H", 
					"PENDING", "true", "Needs to be verified", "");
			
					
			/************
			 * Insert Vehicle Details
			 ************/

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"KA03HT4745", "Mitsubushi 30000");

			// Each INSERT_VEHICLE_ENTRY call passes a registration and then a description string.
			// Thirteen vehicle rows are written in all, including the one just above. The vehicle
			// rows are written after every workflow row, and the guard above reads the vehicle
			// query, so the guard finds data only once this final group has run.
			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"KA04HT4746", "Ashok Leyland 30000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"AP05HT4747", "TATA 30000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"AP06HT4748", "TATA 30000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"KA07HT4749", "Mitsubushi 30000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"KR03HT4745", "Mitsubushi 60000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"KR04HT4746", "Ashok Leyland 99000");

			// This registration belongs to no workflow above. Like the one inserted at the end of
			// the group before the last call, it appears only in the vehicle list.
			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"PU05HT4747", "TATA 30000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"MH06HT4748", "TATA 99000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"MH07HT4749", "Mitsubushi 99000");

			// This is the registration used by workflow 1, which has entries but no history.
			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"MH07HT5949", "Volvo 99000");

			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"MH07HT6049", "Volvo 99000");

			
			// This last vehicle row holds the registration used by workflow 2 and by both of its
			// history rows.
			dba.insertQuery(
					API_MAP.dbapiMap.get(API_MAP.ITEM.INSERT_VEHICLE_ENTRY),
					"MH07HT6079", "Volvo 99000");
			}
		// The cursor is closed whether the block ran or was skipped. The null test only stops a
		// NullPointerException if getQuery gave no cursor.
		if (c != null)
			c.close();

	}
}
