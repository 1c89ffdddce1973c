/*
 * An Android list adapter that shows workflow rows and narrows them by a case-insensitive search
 * on vehicle ID. mainList keeps the full set and filteredList keeps the current matches; getCount,
 * getItem and getView all read filteredList. The list stays empty until refreshList fills
 * mainList, and each refresh reapplies the stored filter. Each row also shows vehicle details
 * taken from a shared vehicle map held by the application's data store.
 */
package com.telnenex.estl.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.VEHICLE;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.views.WorkFlowListFragment;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WorkflowAdapter extends BaseAdapter {

	EditText filterResource;
	ViewHolder myListItem;

	/**
	 * Shared map keyed by vehicle ID; getView looks up each row's vehicle here for its
	 * description.
	 */
	ConcurrentHashMap<String, VEHICLE> vechicleMap;

	private List<WORKFLOW> mainList = new CopyOnWriteArrayList<WORKFLOW>();
	private List<WORKFLOW> filteredList = new CopyOnWriteArrayList<WORKFLOW>();
	/**
	 * Last filter text, kept so refreshList can reapply it to new data.
	 */
	private String filter = "";
	private Context context;

	public WorkflowAdapter(Context ctx) {
		context = ctx;
		WorkFlowApplication.getInstance().getDataStore().getWorkFlows(WorkFlowListFragment.class, null, null, null);
		vechicleMap=WorkFlowApplication.getInstance().getDataStore().vechicle_map;

	}

	
	/**
	 * Rebuilds filteredList from mainList by upper-casing both sides and testing substring
	 * containment, so filter "ab" matches vehicle ID "XAB12". notifyDataSetChanged then makes the
	 * list redraw from the new matches.
	 */
	public void filterResults(String filter) {
		this.filter = filter;
		filteredList.clear();
		for (WORKFLOW c : mainList) {
			if (c.vechicleID.toUpperCase().contains(filter.toUpperCase())) {
				filteredList.add(c);
			}
		}
		notifyDataSetChanged();
	}
	
	
	/**
	 * Replaces the full list with the given entries and applies the current filter to them, so a
	 * refresh keeps the search that is typed.
	 */
	public void refreshList(List<WORKFLOW> list) {
		mainList.clear();
		mainList.addAll(list);
		filterResults(filter);
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position in the filtered list, so the same workflow can get a
		// different ID after the filter changes.
		return position;
	}

	public class ViewHolder {
		public WORKFLOW workflow;

		TextView workflowidtextview;
		TextView vechileidtextView;
		TextView deadlinetextview;
		TextView usernametextview;
		TextView vehicledesc;
		TextView levelTextView;
		TextView plantTextView;
		ImageView notificationImageView;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WORKFLOW workflow = filteredList.get(position);
		// A fresh holder is built on every call, and the field keeps only the one built most
		// recently.
		myListItem = new ViewHolder();

		// Inflates a new row only when there is no recycled view to reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.workflow_row_item, null, false);
		}
		myListItem.workflowidtextview = (TextView) convertView
				.findViewById(R.id.workflowidtextview);
		myListItem.vechileidtextView = (TextView) convertView
				.findViewById(R.id.vechileidtextView);
		myListItem.vehicledesc = (TextView) convertView.findViewById(R.id.vehicledesc);
		myListItem.deadlinetextview = (TextView) convertView.findViewById(R.id.deadlinetextview);
		myListItem.usernametextview = (TextView) convertView.findViewById(R.id.usernametextview);
		myListItem.plantTextView = (TextView) convertView.findViewById(R.id.plantTextView);
		myListItem.levelTextView = (TextView) convertView.findViewById(R.id.levelTextView);
		myListItem.workflow = workflow;

		myListItem.workflowidtextview.setText("Inspection ID :: "+workflow.inspectionId);
		myListItem.vechileidtextView.setText(workflow.vechicleID);

		// Sets the text to blank when the vehicle is missing from the map, so a recycled row never
		// keeps the previous row's details.
		if(vechicleMap.get(workflow.vechicleID)!=null)
		myListItem.vehicledesc.setText(vechicleMap.get(workflow.vechicleID).details);
		else
		myListItem.vehicledesc.setText("");
		
		myListItem.deadlinetextview.setText(workflow.datetime);
		// The level follows the user name in parentheses: user "ops" at level "L2" gives "ops (L2)
		// ".
		myListItem.usernametextview.setText(workflow.username+" ("+workflow.level+") ");
		myListItem.levelTextView.setText(workflow.level);
		myListItem.plantTextView.setText(workflow.plant);
		// Attaches this row's holder to the view as its tag.
		convertView.setTag(myListItem);
		return convertView;
	}

}
