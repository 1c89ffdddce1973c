package com.telnenex.estl.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.model.dao.HEADER;
import com.telnenex.estl.model.dao.VEHICLE;

/**
 * The header over the checklist and the history: the vehicle and its latest inspection.
 */
public class CommonView {

	/**
	 * Either argument may be null; the header then shows its placeholders.
	 */
	public View getHeaderView(Context context, HEADER header, VEHICLE vehicle) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_header, null);
		if (header == null)
			header = new HEADER();
		((TextView) view.findViewById(R.id.usernametextview)).setText(header.username == null ? "--" : header.username);
		((TextView) view.findViewById(R.id.levelTextView)).setText(header.level);
		((TextView) view.findViewById(R.id.plantTextView)).setText(header.plant);
		((TextView) view.findViewById(R.id.datetxtView)).setText(header.datetime);
		((TextView) view.findViewById(R.id.vehicleId)).setText(vehicle != null ? vehicle.vehicleID : header.vehicleId);
		((TextView) view.findViewById(R.id.vehicledesc)).setText(vehicle != null ? vehicle.details : "");
		return view;
	}
}
