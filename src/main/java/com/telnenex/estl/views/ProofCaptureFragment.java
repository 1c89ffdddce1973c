package com.telnenex.estl.views;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.StackView;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.BluetoothHandler;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.views.adapters.ShowDialog;
import com.telnenex.estl.views.adapters.StackAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Proof for one rule of the checklist: a comment, photos and a reading from a paired Bluetooth
 * device, all written into the RULE. For an older inspection its earlier images of the rule are
 * shown too.
 */
public class ProofCaptureFragment extends BaseFragment {

	RULE rule;
	String vehicleId, workFlowId;
	TextView ruleDescTV;
	EditText commentET;
	LinearLayout imagesLayout;
	StackView stackView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentLayout = (ViewGroup) inflater.inflate(R.layout.proof_capture_layout, container, false);
		ruleDescTV = (TextView) parentLayout.findViewById(R.id.ruledesc);
		commentET = (EditText) parentLayout.findViewById(R.id.comment);
		imagesLayout = (LinearLayout) parentLayout.findViewById(R.id.images);
		stackView = (StackView) parentLayout.findViewById(R.id.stackView);

		commentET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (rule != null)
					rule.ruleComment = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		((Button) parentLayout.findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// one file per photo: vehicle, rule and time
				String fileName = vehicleId + "_" + rule.ruleID + "_" + System.currentTimeMillis() + ".jpg";
				mCommunicator.fireEvent(new Event(Event.TYPE.OPEN_CAMERA, MainActivity.class, true, fileName));
			}
		});

		((Button) parentLayout.findViewById(R.id.bluetooth)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommunicator.fireEvent(new Event(Event.TYPE.ENABLE_BLUE_TOOTH, MainActivity.class, true));
			}
		});

		((Button) parentLayout.findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommunicator.fireEvent(new Event(Event.TYPE.BACK_PRESSED, MainActivity.class, true));
			}
		});

		if (rule != null)
			showRule();
		return parentLayout;
	}

	/**
	 * The event holds the RULE, the vehicle id and the workflow id ("0" for a new inspection).
	 */
	@Override
	public void setEvent(Event event) {
		if (event == null || event.typeOfEvent != Event.TYPE.PROOF_CAPTURE_FRAGMENT)
			return;
		rule = (RULE) event.array[0];
		vehicleId = (String) event.array[1];
		workFlowId = (String) event.array[2];
		showRule();
		stackView.setAdapter(null);
		if (!"0".equals(workFlowId))
			mDataStore.fetchWorkflowImages(ProofCaptureFragment.class, ServerSession.LOGGED_IN_USER, workFlowId,
					rule.ruleID);
	}

	private void showRule() {
		ruleDescTV.setText(rule.ruleDesc);
		commentET.setText(rule.ruleComment);
		imagesLayout.removeAllViews();
		for (Object name : rule.imageMap.values())
			addThumbnail((String) name);
	}

	private void addThumbnail(String name) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		Bitmap bitmap = BitmapFactory.decodeFile(RULE.ruleImageDirectory + name, options);
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(R.drawable.info_alert);
		imagesLayout.addView(imageView);
	}

	@Override
	public void onEventReceived(Event event) {
		if (rule == null || getView() == null)
			return;
		if (event.typeOfEvent == Event.TYPE.IMAGE_CAPTURED) {
			String name = (String) event.array[0];
			rule.imageMap.put(name, name);
			rule.ruleImage = name;
			addThumbnail(name);
		} else if (event.typeOfEvent == Event.TYPE.BLUE_TOOTH_ENABLED) {
			listenToPairedDevice();
		} else if (event.typeOfEvent == Event.TYPE.WORKFLOW_IMAGES) {
			// one page a picture, from every earlier comment of this rule
			ArrayList<JSONObject> images = new ArrayList<JSONObject>();
			JSONArray comments = (JSONArray) event.array[0];
			for (Object comment : comments) {
				JSONArray links = (JSONArray) ((JSONObject) comment).get("images");
				if (links != null)
					for (Object link : links)
						images.add((JSONObject) link);
			}
			stackView.setAdapter(new StackAdapter(getContext(), R.layout.stack_item, images));
		}
	}

	/**
	 * Whatever the first paired device sends is added to the comment.
	 */
	private void listenToPairedDevice() {
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		Iterator<BluetoothDevice> iterator = devices == null ? null : devices.iterator();
		if (iterator == null || !iterator.hasNext()) {
			ShowDialog.showDialog(getActivity(), R.string.no_paired_device, ShowDialog.TYPE.INFO);
			return;
		}
		BluetoothHandler.getNewInstance(getContext()).listenToDevice(iterator.next(),
				new BluetoothHandler.OnBlueToothData() {
					@Override
					public void onStringReceived(final String received) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								commentET.append(received);
							}
						});
					}
				});
	}
}
