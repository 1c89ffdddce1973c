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

/**
 * List adapter with one row per WORKFLOW; rows come only from mainList, which refreshList replaces
 * as a whole.
 */
public class NotificationAdapter extends BaseAdapter {

	ViewHolder myListItem;
	
	/**
	 * Iterating a copy-on-write list never throws ConcurrentModificationException, but the clear
	 * and addAll in refreshList are still two separate steps.
	 */
	private List<WORKFLOW> mainList = new CopyOnWriteArrayList<WORKFLOW>(); 
	private Context context; 
	EditText filterResource;
	TextWatcher filterTextWatcher;
	ConcurrentHashMap<String, VEHICLE> vechicleMap;
	
	public NotificationAdapter(Context context) { 
		super(); 
		this.context = context;
		// This only requests the workflows. mainList stays empty until refreshList is called with
		// a list.
		WorkFlowApplication.getInstance().getDataStore().getWorkFlows(WorkFlowListFragment.class, null, null, null);
		// Holds the data store's own map object, not a copy of it.
		vechicleMap = WorkFlowApplication.getInstance().getDataStore().vechicle_map;
	}

	/**
	 * Copies the elements, so later changes to mainList2 do not show until the next call.
	 * mainList2 must not be null.
	 */
	public void refreshList(List<WORKFLOW> mainList2){
		mainList.clear(); 
		mainList.addAll(mainList2); 
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public Object getItem(int quizLevelNo) { 
		return mainList.get(quizLevelNo);
	} 

	@Override
	public long getItemId(int quizLevelNo) {
		// The position doubles as the id, so ids do not follow a workflow when the list is
		// refreshed.
		return quizLevelNo;
	} 

	@Override
	public View getView(int mainId, View instance, ViewGroup group) { 

		WORKFLOW mainOptionView = mainList.get(mainId);
		// A new holder is made on every call. Recycled rows repeat the findViewById lookups and
		// get their tag overwritten.
		myListItem = new ViewHolder(); 
		if(instance == null) { 	 
			instance = (ViewGroup) ((LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.workflow_row_item, null,false); 
		} 
		myListItem.workflowidtextview = (TextView) instance.findViewById(R.id.workflowidtextview); 
		myListItem.vechileidtextView = (TextView) instance.findViewById(R.id.vechileidtextView); 
		myListItem.vehicledesc = (TextView) instance.findViewById(R.id.vehicledesc); 
		myListItem.deadlinetextview = (TextView) instance.findViewById(R.id.deadlinetextview); 
		myListItem.usernametextview = (TextView) instance.findViewById(R.id.usernametextview); 
		myListItem.plantTextView = (TextView) instance.findViewById(R.id.plantTextView); 
		myListItem.levelTextView = (TextView) instance.findViewById(R.id.levelTextView); 
		myListItem.vec = mainOptionView; 
		myListItem.workflowidtextview.setText("WorkFlow ID :: "+mainOptionView.workflowID); 
		myListItem.vechileidtextView.setText(mainOptionView.vechicleID); 
		myListItem.deadlinetextview.setText(mainOptionView.datetime); 
		// The level appears here in parentheses and again in levelTextView.
		myListItem.usernametextview.setText(mainOptionView.username+" ("+mainOptionView.level+") "); 
		myListItem.levelTextView.setText(mainOptionView.level);
		myListItem.plantTextView.setText(mainOptionView.plant);
		instance.setTag(myListItem);
		return instance;
	}
	
	/**
	 * Set as the row's tag, so vec gives the bound WORKFLOW to code that holds only the view.
	 */
	public class ViewHolder{
		public WORKFLOW vec;
		TextView workflowidtextview,vechileidtextView,deadlinetextview,vehicledesc,levelTextView,plantTextView;
		ImageView notificationImageView;
		TextView usernametextview;
	}

	public void removeFilter(){
		filterResource.removeTextChangedListener(filterTextWatcher);

	}
}
