/*
 * Shows workflows as list rows. The constructor asks the application data store for workflows,
 * passing WorkFlowListFragment.class, but the list stays empty until refreshList hands one in.
 * refreshList copies the workflows into mainList and notifies the view, and getCount, getItem and
 * getView all read that same list by position. getView binds one WORKFLOW to a row and stores a
 * ViewHolder as the row's tag, so code holding only the row can reach its workflow.
 */
package com.telnenex.estl.views.adapters;

import android.content.Context;
import android.text.TextWatcher;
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

public class NotificationAdapter extends BaseAdapter {

	ViewHolder myListItem;
	
	private List<WORKFLOW> mainList = new CopyOnWriteArrayList<WORKFLOW>(); 
	private Context context; 
	EditText filterResource;
	TextWatcher filterTextWatcher;
	ConcurrentHashMap<String, VEHICLE> vechicleMap;
	
	public NotificationAdapter(Context context) { 
		super(); 
		this.context = context;
		// The result of this call is not used here; rows appear only after refreshList is called.
		WorkFlowApplication.getInstance().getDataStore().getWorkFlows(WorkFlowListFragment.class, null, null, null);
		vechicleMap = WorkFlowApplication.getInstance().getDataStore().vechicle_map;
	}

	/**
	 * Copies the elements, so later changes to workflows do not show until the next call.
	 * workflows must not be null.
	 */
	public void refreshList(List<WORKFLOW> workflows){
		mainList.clear(); 
		mainList.addAll(workflows); 
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public Object getItem(int position) { 
		return mainList.get(position);
	} 

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids follow the current order and change after each
		// refreshList.
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 

		WORKFLOW workflow = mainList.get(position);
		// A fresh holder is made on every call, and its views are looked up again even when
		// convertView is a recycled row.
		myListItem = new ViewHolder(); 
		if(convertView == null) { 	 
			convertView = ((LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.workflow_row_item, null,false); 
		} 
		myListItem.workflowidtextview = (TextView) convertView.findViewById(R.id.workflowidtextview); 
		myListItem.vechileidtextView = (TextView) convertView.findViewById(R.id.vechileidtextView); 
		myListItem.vehicledesc = (TextView) convertView.findViewById(R.id.vehicledesc); 
		myListItem.deadlinetextview = (TextView) convertView.findViewById(R.id.deadlinetextview); 
		myListItem.usernametextview = (TextView) convertView.findViewById(R.id.usernametextview); 
		myListItem.plantTextView = (TextView) convertView.findViewById(R.id.plantTextView); 
		myListItem.levelTextView = (TextView) convertView.findViewById(R.id.levelTextView); 
		myListItem.workflow = workflow; 
		// Example: a workflowID of 42 shows as "WorkFlow ID :: 42".
		myListItem.workflowidtextview.setText("WorkFlow ID :: "+workflow.workflowID); 
		myListItem.vechileidtextView.setText(workflow.vechicleID); 
		myListItem.deadlinetextview.setText(workflow.datetime); 
		// Username and level are joined so that, for username "ops" and level "2", the row shows
		// "ops (2) " with a trailing space.
		myListItem.usernametextview.setText(workflow.username+" ("+workflow.level+") "); 
		myListItem.levelTextView.setText(workflow.level);
		myListItem.plantTextView.setText(workflow.plant);
		// This replaces any tag left from the row's earlier binding, so the tag always names the
		// workflow shown now.
		convertView.setTag(myListItem);
		return convertView;
	}
	
	/**
	 * Set as the row's tag, so workflow gives the bound WORKFLOW to code that holds only the view.
	 */
	public class ViewHolder{
		public WORKFLOW workflow;
		TextView workflowidtextview,vechileidtextView,deadlinetextview,vehicledesc,levelTextView,plantTextView;
		ImageView notificationImageView;
		TextView usernametextview;
	}

	public void removeFilter(){
		filterResource.removeTextChangedListener(filterTextWatcher);

	}
}
