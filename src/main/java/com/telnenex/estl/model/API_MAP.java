/*
 * Holds two static lookup tables keyed by ITEM: one gives each remote call as a name followed by
 * comma-separated parameter names, and the other gives SQL statements with ? placeholders. Both
 * maps are filled once in the static initializer. They are package-private, so only code in this
 * package reads them. A key missing from a map yields null from get, which is different from the
 * empty-string entries.
 */
package com.telnenex.estl.model;

import java.util.concurrent.ConcurrentHashMap;

public class API_MAP {

    static ConcurrentHashMap<ITEM, String> webapiMap = new ConcurrentHashMap<>();
    static ConcurrentHashMap<ITEM, String> dbapiMap = new ConcurrentHashMap<>();

    static {

        // Each entry's first token is the call name and the rest are parameter names, for example
        // "GetVehicleList, username" is the name GetVehicleList with a single parameter, username.
        webapiMap.put(ITEM.GET_LOGIN, "login, username, password");
        // Both this item and GFT_VEHICLE_FROM_REGN map to an empty string, so a lookup returns ""
        // rather than null.
        webapiMap.put(ITEM.GET_WORKFLOWS_BY_DATE_AND_LOGIN, "");
        webapiMap.put(ITEM.GET_VEHICLES, "GetVehicleList, username");
        webapiMap.put(ITEM.GET_GROUP_TYPE, "GetGroupTypes, username");
        webapiMap.put(ITEM.GET_RULES, "GetCheckList, username, grouptype, vehicletype, language");
        webapiMap.put(ITEM.CREATE_WORKFLOW, "CreateWorkFlowNew, workflowid, username, vehicleId, group, rules, latitude, longitude,vehicletype");
        webapiMap.put(ITEM.GFT_VEHICLE_FROM_REGN, "");
        // This entry carries only a name, with no parameter names after it.
        webapiMap.put(ITEM.UPLOAD_IMAGE, "UploadFile");
        webapiMap.put(ITEM.GET_HISTORY_VEHICHLE, "GetCheckListHistory, username, vehicleId, ruleId");
        webapiMap.put(ITEM.GET_LAST_WORKFLOW_FOR_VEHICLE, "GetLatestWorkFlow, username, vehicleId");
        webapiMap.put(ITEM.GET_RECENT_WORKFLOWS, "GetRecentWorkFlows, username");
        webapiMap.put(ITEM.GET_TODAYS_REPORT, "GetTodaysReport, username, date");
        webapiMap.put(ITEM.GET_NOTIFICATIONS, "GetSTLNotification, username, Includenotified");
        webapiMap.put(ITEM.MAKE_STL_NOTIFY, "MakeSTLNotify, username, NotificationId");
        webapiMap.put(ITEM.GET_VEHICLE_DETAILS, "GetSTLDriverVehicleInfo, username, vehicleId");
        webapiMap.put(ITEM.GET_WORKFLOW, "GetWorkFlow, username, workflowid");
        webapiMap.put(ITEM.RECORD_ERROR_MESSAGE, "RecordErrorMessage, ErrorMessage");
        webapiMap.put(ITEM.TAKE_WORKFLOW_ACTION, "TakeWorkFlowAction, username, vehicleId, workflowid, Action, comment");
        webapiMap.put(ITEM.WORKFLOW_IMAGES, "GetMoreCommentDetails, username, ruleId, workflowid");
        webapiMap.put(ITEM.CONFIRM_UPLOAD_IMAGE, "CheckFileAvailability, filename");


        // The ? placeholders are bound in order, so the caller must supply exactly as many values
        // as there are marks.
        dbapiMap.put(ITEM.GET_LOGIN, "Select * from ACCOUNT where ID=( ? );");
        dbapiMap.put(ITEM.GET_WORKFLOWS_BY_DATE_AND_LOGIN, "Select * from WORKFLOW;");
        // No column list is given, so the eight values fill the WORKFLOW table's columns in their
        // declared order.
        dbapiMap.put(ITEM.CREATE_WORKFLOW, "Insert into WORKFLOW values (?, ?, ?, ?, ?, ?, ?, ?);");
        dbapiMap.put(ITEM.INSERT_WORKFLOW_ENTRY, "Insert into WORKFLOW_ENTRY values (?, ?, ?, ?, ?, ?);");
        dbapiMap.put(ITEM.INSERT_WORKFLOW_HISTORY, "Insert into WORKFLOW_HISTORY values (?, ?, ?, ?, ?, ?, ?, ?);");
        dbapiMap.put(ITEM.GET_VEHICLES, "Select * from VEHICLE;");
        dbapiMap.put(ITEM.GET_HISTORY_WORKFLOW, "Select * from WORKFLOW_HISTORY where WORKFLOW_ID= (? );");
        dbapiMap.put(ITEM.GET_HISTORY_VEHICHLE, "Select * from WORKFLOW_HISTORY where VEHICLE_ID= (? );");
        dbapiMap.put(ITEM.GFT_VEHICLE_FROM_REGN, "Select * from VEHICLE where ID=( ? );");
        dbapiMap.put(ITEM.INSERT_VEHICLE_ENTRY, "Insert into VEHICLE values (?, ?);");

    }

    /**
     * Each of the first ten constants has a dbapiMap statement.
     */
    public enum ITEM {
        GET_LOGIN,
        GET_WORKFLOWS_BY_DATE_AND_LOGIN,
        CREATE_WORKFLOW,
        INSERT_WORKFLOW_ENTRY,
        INSERT_WORKFLOW_HISTORY,
        GET_HISTORY_WORKFLOW,
        GET_HISTORY_VEHICHLE,
        GET_VEHICLES,
        GFT_VEHICLE_FROM_REGN,
        INSERT_VEHICLE_ENTRY,

        /**
         * From here on no constant has a dbapiMap statement, and LATEST_NOTIFICATION has no entry
         * in either map.
         */
        GET_LAST_WORKFLOW_FOR_VEHICLE,
        GET_VEHICLE_DETAILS,
        GET_GROUP_TYPE,
        GET_RULES,
        UPLOAD_IMAGE,
        CONFIRM_UPLOAD_IMAGE,
        GET_RECENT_WORKFLOWS,
        GET_TODAYS_REPORT,
        GET_NOTIFICATIONS,
        MAKE_STL_NOTIFY,
        LATEST_NOTIFICATION,
        GET_WORKFLOW,
        WORKFLOW_IMAGES,
        TAKE_WORKFLOW_ACTION,
        RECORD_ERROR_MESSAGE
    }

}
