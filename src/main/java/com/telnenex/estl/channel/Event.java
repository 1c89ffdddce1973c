/*
 * Carries one message on the Communicator bus: its kind, the class whose registered listener gets
 * it, an optional sender class, a payload array, and whether delivery must happen on the UI
 * thread. The bus looks the destination up in its listener map and uses isUiEvt to choose the
 * thread it is delivered on.
 */
package com.telnenex.estl.channel;

import java.io.Serializable;

/**
 * Container for event information that is passed around.
 */

public class Event implements Serializable {
    public enum TYPE {
        NOT_CONNECTED_TO_INTERNET,
        FIRST_TIME_INTERNET_REQUIRED,
        LOG_IN_RESPONSE,
        RULES_LOADED,
        RULES_LOAD_ERROR,
        WORKFLOW_CREATED,
        WORKFLOW_CREATION_FAILED,
        VEHICLES_LIST_SUCCESS,
        VEHICLES_LIST_FAILURE,
        VEHICLE_HEADER_UPDATED,
        VEHICLE_LIST_FRAGMENT,
        VEHICLE_DETAILS,
        WORK_FLOW_LIST,
        HISTORY_FRAGMENT,
        RULES_FRAGMENT,
        HISTORY_LIST,
        RULES_ACTIVITY,
        SETTINGS_FRAGMENT,
        PROOF_CAPTURE_FRAGMENT,
        REPORTS_FRAGMENT,
        TODAYS_REPORT,
        OPEN_CAMERA,
        IMAGE_CAPTURED,
        ENABLE_BLUE_TOOTH,
        BLUE_TOOTH_ENABLED,
        NOTIFICATIONS,
        BACK_PRESSED,
        WORKFLOW_DETAILS,
        WORKFLOW_IMAGES,
        ALLOW_WORKFLOW_BY_SENIOR,
        DOWNLOAD_DIALOG_DISMISSED
    }

    public TYPE typeOfEvent;
    /**
     * Key into Communicator's listener map; an event whose destination has no registered listener
     * is dropped.
     */
    public Class destination;
    public Class source;
    public Object[] array;
    public boolean isUiEvt;

    Event(TYPE typeOfEvent, Class source, Class destination, boolean isUiEvt, Object... array) {
        this.typeOfEvent = typeOfEvent;
        this.destination = destination;
        this.source = source;
        this.array = array;
        this.isUiEvt = isUiEvt;
    }

    /**
     * Leaves source null.
     */
    public Event(TYPE typeOfEvent, Class destination, boolean isUiEvt, Object... array) {
        this.typeOfEvent = typeOfEvent;
        this.destination = destination;
        this.array = array;
        this.isUiEvt = isUiEvt;
    }

    @Override
    public Event clone() {
        // The payload array is passed through as is, so the copy shares it with this event.
        return new Event(typeOfEvent, source, destination, isUiEvt, array);
    }
}
