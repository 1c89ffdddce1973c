/*
 * Lists vehicles and narrows them by a typed filter. refreshList copies the vehicles into
 * mainList, and getFilteredList fills filteredValues with those whose id contains the filter text.
 * getCount, getItem and getView all read filteredValues, not mainList. setFilter ties an EditText
 * to the list by refiltering on each text change, and removeFilter detaches it, which needs
 * setFilter to have been called first.
 */
package com.telnenex.estl.views.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.VEHICLE;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.views.VehicleListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VechicleAdapter extends BaseAdapter {

	ViewHolder myListItem;
	
	private List<VEHICLE> mainList = new ArrayList<VEHICLE>(); 
	private Context context; 
	EditText filterResource;
	TextWatcher filterTextWatcher;
	private  ArrayList filteredValues;
	
	
	public VechicleAdapter(Context context) { 
		super(); 
		this.context = context;
		filteredValues = new ArrayList();
	}

	public void refreshList(List<VEHICLE> vehicles){
		// A null list asks the data store for all vehicles, cache first, and leaves the shown rows
		// unchanged.
		if(vehicles == null)
		{
			WorkFlowApplication.getInstance().getDataStore().getAllVehicles(CONFIG.DATA_LEVEL.CACHE_FIRST, VehicleListFragment.class, "");
			return;
		}
		mainList.clear(); 
		mainList.addAll(vehicles); 
		// Refilters with empty text, so every vehicle shows even if the filter box still holds
		// text.
		getFilteredList(filteredValues, ""); 
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return filteredValues.size();
	}

	@Override
	public Object getItem(int position) { 
		return filteredValues.get(position);
	} 

	@Override
	public long getItemId(int position) {
		// Positions index the filtered list, so ids change whenever the filter changes.
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 

		VEHICLE vehicle = (VEHICLE) filteredValues.get(position);
		// A fresh holder is made on every call, and the row's tag is replaced with it.
		myListItem = new ViewHolder(); 
		if(convertView == null) { 	 
			convertView = ((LayoutInflater)context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.vehicle_row_item, null,false); 
		} 
		myListItem.id = (TextView) convertView.findViewById(R.id.vechileidtextView);
		myListItem.desc = (TextView) convertView.findViewById(R.id.vechiledesctextView);
		myListItem.vec = vehicle; 
		myListItem.id.setText(vehicle.vehicleID); 
		myListItem.desc.setText(vehicle.details); 
		convertView.setTag(myListItem);
		return convertView;
	}

	public class ViewHolder{
		public VEHICLE vec;
		TextView id,desc;
	}
	

	public void setFilter(EditText filter){
		filterResource = filter;
		filterTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				getFilteredList(filteredValues, s);
				notifyDataSetChanged();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		}; 
		filterResource.addTextChangedListener(filterTextWatcher);
	}

	public void removeFilter(){
		filterResource.removeTextChangedListener(filterTextWatcher);

	}

	/**
	 * Clears mFilteredList and refills it in mainList order; empty text keeps every vehicle.
	 */
	public void getFilteredList(List mFilteredList,CharSequence charSeq)
	{
		mFilteredList.clear();
		if(mainList == null) return;
		Iterator i = mainList.iterator();
		while(i.hasNext())
		{
			// Example: the text "ab" keeps vehicle "XAB12" and drops "XYZ9".
			VEHICLE value = (VEHICLE)i.next();
			// case-insensitive match on the vehicle id
			if (charSeq.length() != 0
					&& !value.vehicleID.toUpperCase()
					.contains(charSeq.toString().toUpperCase()))
			{
				continue;
			}
			mFilteredList.add(value);
		}
	}
}
