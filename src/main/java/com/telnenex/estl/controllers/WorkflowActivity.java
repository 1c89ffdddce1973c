/*
 * Shows one workflow for a vehicle: its header fields, a collapsible list of its history entries
 * and a spinner of notification levels. onCreate takes the workflow from the launching intent or,
 * when none is passed, builds a new one from a passed vehicle. It then asks the shared DataStore
 * for that workflow's history and renders the rows through addHistories. The text views, the
 * history container and the inflater must all be bound before addHistories runs, because it writes
 * into them.
 */
package com.telnenex.estl.controllers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.HISTORY;
import com.telnenex.estl.model.dao.VEHICLE;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.reference.CONFIG;

import java.util.ArrayList;
import java.util.List;

public class WorkflowActivity extends AppCompatActivity {

    TextView workflowidtextview,
            vechicleidtextview,
            vechicledesctextview,
            vechiclestatustextview,
            deadlinedatetextview,
            vechiclenoofrowstextview,
            vechiclenoofrowsrejectedtextview,
            vechiclenoofimagestextview;

    DataStore dataStore;
    WORKFLOW workflow;
    VEHICLE vehicle;

    ViewGroup selectHistoryContainer, selectHistoryDetailsContainer;

    ImageView selectHistoryImageView;

    List<HISTORY> histories;

    LayoutInflater inflater;

    Spinner notification_spinner;

    ViewGroup rulecontainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);

        // The DataStore comes from the application object, so it is shared with other screens
        // rather than owned by this activity.
        dataStore = WorkFlowApplication.getInstance().getDataStore();

        workflowidtextview = (TextView) findViewById(R.id.workflowidtextview);
        vechicleidtextview = (TextView) findViewById(R.id.vechicleidtextview);
        vechicledesctextview = (TextView) findViewById(R.id.vechicledesctextview);

        vechiclestatustextview = (TextView) findViewById(R.id.vechiclestatustextview);
        deadlinedatetextview = (TextView) findViewById(R.id.deadlinedatetextview);

        selectHistoryContainer = (ViewGroup) findViewById(R.id.selectHistoryContainer);
        selectHistoryImageView = (ImageView) findViewById(R.id.selectHistoryImageView);
        selectHistoryDetailsContainer = (ViewGroup) findViewById(R.id.selectHistoryDetailsContainer);

        notification_spinner = (Spinner) findViewById(R.id.notification_spinner);

        rulecontainer = (ViewGroup) findViewById(R.id.rulecontainer);

        // The extra is the serialized WORKFLOW, so edits here change this activity's copy and not
        // the caller's object.
        workflow = (WORKFLOW) getIntent().getSerializableExtra("workflow");
        if (workflow != null) {
            workflowidtextview.setText(workflow.workflowID);
            vechicleidtextview.setText(workflow.vechicleID);
            // The description is not carried in the workflow: it is looked up in the data store's
            // vehicle map by the workflow's vehicle ID.
            vechicledesctextview.setText(dataStore.vechicle_map.get(workflow.vechicleID).details);
            vechiclestatustextview.setText(workflow.status);
            deadlinedatetextview.setText(workflow.deadline);
        } else {
            // No workflow passed: start a new one for the given vehicle
            vehicle = (VEHICLE) getIntent().getSerializableExtra("vehicle");
            // Only the vehicle ID is copied onto the fresh workflow, and the deadline view is left
            // untouched in this branch.
            workflow = new WORKFLOW();
            workflow.vechicleID = vehicle.vehicleID;
            workflowidtextview.setText(workflow.workflowID);
            vechicleidtextview.setText(workflow.vechicleID);
            vechicledesctextview.setText(dataStore.vechicle_map.get(workflow.vechicleID).details);
            vechiclestatustextview.setText(workflow.status);
        }

        // The application context is used, so inflated rows do not pick up this activity's theme.
        inflater = LayoutInflater.from(getApplicationContext());

        selectHistoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the details between hidden and shown and swaps the arrow to
                // match: an up arrow when open, a down arrow when closed.
                if (selectHistoryDetailsContainer.getVisibility() == View.GONE) {
                    selectHistoryDetailsContainer.setVisibility(View.VISIBLE);
                    selectHistoryImageView.setImageResource(android.R.drawable.arrow_up_float);
                } else {
                    selectHistoryDetailsContainer.setVisibility(View.GONE);
                    selectHistoryImageView.setImageResource(android.R.drawable.arrow_down_float);
                }
            }
        });

        // The list starts collapsed so that the initial arrow agrees with the first branch of the
        // click toggle.
        selectHistoryDetailsContainer.setVisibility(View.GONE);
        selectHistoryImageView.setImageResource(android.R.drawable.arrow_down_float);

        // For a workflow built in the else branch, this queries with whatever ID the new WORKFLOW
        // holds.
        histories = dataStore.getWorkflowHistories(workflow.workflowID);
        addHistories();

        List<String> notification_arraylist = new ArrayList<>();
        CONFIG.NOTIFICATION_LEVEL[] notification_levels = CONFIG.NOTIFICATION_LEVEL.values();
        for (CONFIG.NOTIFICATION_LEVEL notification_level : notification_levels)
        {
            // Underscores become spaces for display, so a constant named X_Y is shown as "X Y".
            notification_arraylist.add(notification_level.name().replace("_", " "));
        }

        ArrayAdapter<String> notificationAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, notification_arraylist);
        notificationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        notification_spinner.setAdapter(notificationAdapter);

        // The stored notification goes through the same underscore-to-space change, so it matches
        // the adapter's display text rather than the enum name.
        if (workflow.notification != null) {
            int pos = notificationAdapter.getPosition(workflow.notification.replace("_", " "));
            notification_spinner.setSelection(pos);
        }

    }

    private void addHistories() {
        // Clearing first means that a repeated call replaces the rows instead of appending
        // duplicates.
        selectHistoryDetailsContainer.removeAllViews();

        // A null or empty history list still leaves one child: the no-data view.
        if (histories == null || histories.size() == 0)
            selectHistoryDetailsContainer.addView(getEmptyView());
        else
            for (HISTORY history : histories) {
                selectHistoryDetailsContainer.addView(getView(history));
            }
    }

    private View getView(HISTORY history) {
        // The row is inflated without a parent; the caller attaches it with addView.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.history_row_item, null);
        ((TextView) layout.findViewById(R.id.indatetxtView)).setText(history.in_date);
        ((TextView) layout.findViewById(R.id.outdatetxtView)).setText(history.out_date);
        ((TextView) layout.findViewById(R.id.statustxtView)).setText(history.status);
        ((TextView) layout.findViewById(R.id.commenttxtView)).setText(history.comment);
        ((TextView) layout.findViewById(R.id.usernametxtView)).setText(history.user);
        return layout;
    }

    private View getEmptyView() {
        return inflater.inflate(R.layout.no_data_found, null);
    }
}
