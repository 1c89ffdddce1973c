/*
 * Supplies the image rows of a stacked list of JSON items. Each row shows the image named by the
 * item's "image_link", loaded over the network through the data store's image loader. getView
 * reads items, the list handed to the constructor, by position and sets nothing but the image.
 */
package com.telnenex.estl.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.telnenex.estl.R;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.web.WebAccessor;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class StackAdapter extends ArrayAdapter<JSONObject> {

	private ArrayList<JSONObject> items;
	private Context ctx;

	public StackAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused when one is given; otherwise stack_item is inflated.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.stack_item, null);
		}
		JSONObject objectItem = items.get(position);
		// A null item leaves the row as it was, still showing its previous image.
		if (objectItem != null) {
			NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.imageView1);
			if(networkImageView != null){
				// The link is appended to ONLINE_IMAGE_DIR. When it is missing or empty, the URL
				// is cleared, so a recycled view drops its earlier image.
				if(objectItem.get("image_link") != null && !objectItem.get("image_link").toString().equals("")){
					// Example: the link "a/b.png" loads ONLINE_IMAGE_DIR followed directly by
					// "a/b.png", with nothing inserted between them.
					networkImageView.setImageUrl(WebAccessor.ONLINE_IMAGE_DIR+objectItem.get("image_link"),  WorkFlowApplication.getInstance().getDataStore().getImageLoader());
				} else {
					networkImageView.setImageUrl(null, WorkFlowApplication.getInstance().getDataStore().getImageLoader());
				}
			}
			
		}
		return view;
	}
}
