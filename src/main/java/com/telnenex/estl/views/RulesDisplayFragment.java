/*
 * Shows the inspection rules for one vehicle, collects each rule's pass/fail answer, comment,
 * input values and images, and submits them as a workflow. A RULES_FRAGMENT event selects the
 * vehicle, group and transport type; group and transport type joined by "&" key the rule list in
 * the DataStore's rule_map, which is reset, shown through the RulesAdapter, and followed by a
 * request for the vehicle's last workflow. Replies come back through onEventReceived: RULES_LOADED
 * refreshes the list, VEHICLE_HEADER_UPDATED applies rule history and may offer an older
 * inspection for editing, and WORKFLOW_CREATED or WORKFLOW_CREATION_FAILED report the submit
 * result. Submit validates and encodes the rules, calls submitWorkFlow, uploads images, and when
 * offline checks "MC" rules before returning to the vehicle list. Leaving through
 * openVehicleListFragment or the data loss alert clears the shared selection fields and the
 * adapter.
 */
package com.telnenex.estl.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.EventListener;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.views.adapters.RulesAdapter;
import com.telnenex.estl.views.adapters.ShowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RulesDisplayFragment extends BaseFragment implements EventListener {
	/**
	 * An empty string means nothing is selected; refreshFragment and the fab check depend on that,
	 * and group plus "&" plus transporttype is the rule_map key.
	 */
	String group = "", vehicleId = "", transporttype = "";
	ListView listView;
	RulesAdapter adapter;
	Button submitButton, backButton;
	Communicator mCommunicator;
	/**
	 * The vehicle's most recent workflow from VEHICLE_HEADER_UPDATED, kept only while an editable
	 * older inspection is offered or accepted; submit sends its workflowId, otherwise "0".
	 */
	JSONObject latestWorkFlow;
	ViewGroup header_container;
	List<RULE> rules;

	Boolean initialized = false;
	DataStore mDataStore;
	/**
	 * Holds the time of the last accepted submit tap, used to reject a second tap within 1000 ms.
	 */
	long lastSubmitTime = 0L;
	/**
	 * vehicle_type is static and is passed unchanged to submitWorkFlow.
	 */
	public static String filePath,vehicle_type;

	 /**
	  * Set true when the view is created and when the data loss alert is declined; cleared by
	  * deleteAndResetComponents.
	  */
	 public boolean dataLoss = false ;
	


	/**
	 * Resets each rule's answers and destroys the adapter, so the next RULES_FRAGMENT event builds
	 * a new one; with latestWorkFlow cleared, the next submit uses workflowId "0".
	 */
	void deleteAndResetComponents()
	{
		if(rules!=null && rules.size()>0)
		{
			for(RULE rule:rules)
			{
				rule.reset();
			}
		}
		if(adapter!=null)
		{
			adapter.destroy();
			adapter = null;
		}
		dataLoss = false;
		latestWorkFlow = null;
		vehicleId="";
		group="";
		transporttype="";
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup viewGroup, Bundle savedInstanceState) {
		parentLayout = (ViewGroup) inflater.inflate(
				R.layout.activity_rulesdisplay, viewGroup, false);
		mCommunicator = WorkFlowApplication.getInstance().getCommunicator();
		dataLoss = true;

		listView = (ListView) parentLayout.findViewById(R.id.listView);
		// An adapter is made here only when a vehicle was chosen before the view was created.
		if (!vehicleId.equals("")) {
			if (adapter == null)
				adapter = new RulesAdapter(getContext(), vehicleId);
			listView.setAdapter(adapter);
		}
		header_container = (ViewGroup) parentLayout.findViewById(R.id.header_container);
		submitButton = (Button) parentLayout.findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For example, with lastSubmitTime at 5000 a tap at 5600 gives 600, under 1000, so
				// it only shows the toast.
				long timeTakenSinceLastSubmit = System.currentTimeMillis()
						- lastSubmitTime;
				if (timeTakenSinceLastSubmit < 1000L) {
					Toast.makeText(getContext(),
							"Please wait for the last Submit...",
							Toast.LENGTH_SHORT).show();
					return;
				}
				lastSubmitTime = System.currentTimeMillis();
				// Submit and Back stay disabled until a validation or JSON error, a
				// WORKFLOW_CREATION_FAILED event, or leaving the fragment.
				view.setEnabled(false);
				enableInput(false);
				try {
					// getStringFromRules shows the validation dialog and rethrows, so the
					// IOException catch below re-enables input and nothing is submitted.
					String input = URLEncoder.encode(getStringFromRules(), "UTF-8");

					String workflowId = "0";

					if(latestWorkFlow !=null)
					 {
						 workflowId = latestWorkFlow.get("workflowId").toString();
					 }
					boolean operationOnline = mDataStore.submitWorkFlow(
							RulesDisplayFragment.class, workflowId ,
							ServerSession.LOGGED_IN_USER, vehicleId,
							group, input, vehicle_type);
					// Not null here, since getStringFromRules already rejected a missing list;
					// this is also the list that deleteAndResetComponents later resets.
					rules = mDataStore.rule_map.get(group + "&"
							+ transporttype);
					for (int i = 0; i < rules.size(); i++) {
						RULE mRule = rules.get(i);
						// Each non-empty image name is uploaded from RULE.ruleImageDirectory,
						// whether or not the submit went online.
						if (mRule.imageMap.size() > 0) {
							for (Map.Entry<String, String> entry : mRule.imageMap
									.entrySet()) {
								String imageName = entry.getValue();
								if (imageName == null
										|| imageName.equals(""))
									continue;

								String imageToUpload = RULE.ruleImageDirectory
										+ imageName;
								mDataStore.uploadImage(
										imageName,
										imageToUpload,
										ServerSession.LOGGED_IN_USER);
							}
						}
					}
					// Online, the result arrives later as a workflow event; offline, the "MC"
					// check only chooses the dialog, and finally returns to the vehicle list
					// either way.
					if (!operationOnline) {
						try {
							verifyRulesOffline();
							ShowDialog
									.showDialog(
											getActivity(),
											"Device offline..!! \n\n"
													+ "Pass \n\n Inspection Report is not submitted \n"
													+ " Only offline approval is given to the vehicle \n"
													+ " Workflow will be submitted as the device is online.",
											ShowDialog.TYPE.WARNING);
						} catch (IOException e) {
							ShowDialog.showDialog(getActivity(),
									"Device offline..!!\n\n"
											+ "Failure  \n\n Inspection Report is not submitted \n "
											+ e.getMessage(),
									ShowDialog.TYPE.FAILURE);
						} finally {
							openVehicleListFragment();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					enableInput(true);
				} catch (IOException e) {
					enableInput(true);
				}
			}
		});
		backButton = (Button) parentLayout.findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike openVehicleListFragment, Back leaves the selection and adapter in place.
				Event mEvent = new Event(Event.TYPE.BACK_PRESSED,
						MainActivity.class, true);
				mCommunicator.fireEvent(mEvent);
			}
		});

		FloatingActionButton fab = (FloatingActionButton)parentLayout. findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getContext(),
						"Fetching mRule details ... ",
						Toast.LENGTH_SHORT).show();
				// Rules are reloaded only when vehicle, group and transport type are set and the
				// adapter exists with an empty main list.
				if (vehicleId != null && !vehicleId.equals("")
					&& group != null && !group.equals("")
					&& transporttype != null && !transporttype.equals("") && adapter!=null && adapter.mainList !=null
						&& adapter.mainList.size() == 0) {

					initiallizeRules();
					refreshFragment();
					mDataStore.fetchLastWorkFlowForVehicle(
							RulesDisplayFragment.class, vehicleId);


				} else
					Toast.makeText(getContext(),
							"Rules are already loaded.",
							Toast.LENGTH_SHORT).show();

			}
		});




		// Assigned after the listeners are attached but before refreshFragment and setHeaderView
		// use it; setEvent also needs it, so it must follow this method.
		mDataStore = WorkFlowApplication.getInstance().getDataStore();
		// Restores the list when the adapter outlived an earlier view.
		if (adapter != null && adapter.mainList!=null)
			refreshFragment();

		setHeaderView();
		// ADJUST_PAN pans the window for the keyboard instead of resizing the list.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		return parentLayout;
	}

	/*
	 * Reset the rules when user clicks the corresponding list item of vehicle
	 */
	@Override
	public void setEvent(Event event) {
		if (event.typeOfEvent == Event.TYPE.RULES_FRAGMENT) {
			// event.array carries the vehicle id, group and transport type at positions 0, 1 and
			// 2.
			vehicleId = (String) event.array[0];
			if(adapter == null)
				adapter = new RulesAdapter(getContext(),vehicleId);
			listView.setAdapter(adapter);
			// A reused adapter still holds the earlier vehicle, so its id is replaced.
			adapter.setVehicleId(vehicleId);
			// An older inspection held for editing belongs to the previous vehicle (left with the
			// Back button); this vehicle's is offered again once its latest workflow arrives.
			latestWorkFlow = null;
			adapter.workFlowId = "0";
			group = (String) event.array[1];
			transporttype = (String) event.array[2];
			// Rules are reset before refreshFragment hands them to the adapter; the fetch below is
			// answered by VEHICLE_HEADER_UPDATED.
			initiallizeRules();
			refreshFragment();

			mDataStore.fetchLastWorkFlowForVehicle(
					RulesDisplayFragment.class, vehicleId);


		}
	}

	void enableInput(boolean flag) {
		submitButton.setEnabled(flag);
		backButton.setEnabled(flag);
	}

	/**
	 * A key with no list leaves nothing to reset.
	 */
	private void initiallizeRules() {
		List<RULE> list = mDataStore.rule_map
				.get(group + "&" + transporttype);
		if (list != null)
			for (RULE mRule : list) {
				mRule.reset();
			}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/*
	 * When the data arrived from the server, refresh
	 */
	private void refreshFragment() {
		// Does nothing until group and vehicle are set, or while the key is absent; RULES_LOADED
		// calls it again once rules arrive.
		if (group.equals("") || vehicleId.equals(""))
			return;
		if (mDataStore.rule_map.containsKey(group + "&" + transporttype)) {

			if(adapter!=null )
			adapter.refreshList(mDataStore.rule_map.get(group + "&"
					+ transporttype));

		}
	}

	/*
	 * formation of a string which can be passed to server
	 */
	private String getStringFromRules() throws IOException {
		// Records are joined by "@#", each "ruleID|status|detail|" with an optional "images|"; for
		// example, R1 passed with comment "ok" and R2 unanswered without input give
		// "R1|YES|ok|@#R2|NC||".
		List<RULE> list = mDataStore.rule_map.get(group + "&" + transporttype);
		try {
			verifyRules(list);
		} catch (IOException e) {
			ShowDialog.showDialog(getActivity(), e.getMessage(),
					ShowDialog.TYPE.FAILURE);
			throw e;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			RULE mRule = list.get(i);
			buffer.append(mRule.ruleID);

			buffer.append("|");
			// An unanswered rule with input values is sent as YES with its input string, otherwise
			// as NC with an empty detail.
			if (mRule.isPassed == null) {
				if (mRule.inputMap.size() > 0) {
					buffer.append("YES");
					buffer.append("|");
					buffer.append(mRule.getInputMapString());
					buffer.append("|");
				} else {
					buffer.append("NC");
					buffer.append("|");
					buffer.append("|");
				}
			} else {
				buffer.append(mRule.isPassed ? "YES" : "NO");
				buffer.append("|");
				buffer.append(mRule.ruleComment);
				buffer.append("|");
			}
			// The image segment is added only when ruleImage is non-empty.
			if (mRule.ruleImage != null && !mRule.ruleImage.equals("")) {
				buffer.append(mRule.getImages());
				buffer.append("|");
			}
			if (i < list.size() - 1)
				buffer.append("@#");
		}

		return buffer.toString();
	}

	/**
	 * Reports the first offending rule in list order: a mandatory rule with no answer and no
	 * input, or a failed rule with neither a comment nor an image.
	 */
	private void verifyRules(List<RULE> list) throws IOException {
		if (list == null)
			throw new IOException("Rule Verification error...");
		for (RULE rule : list) {
			if (rule.isMandatory && rule.isPassed == null
					&& rule.inputMap.size() == 0)
				throw new IOException("Please fill the mandatory rule: "
						+ "\n\n\n" + rule.ruleDesc);

			if (rule.isPassed != null && !rule.isPassed
					&& rule.ruleComment.equals("") 
					&& rule.imageMap.size() == 0)
				throw new IOException(
						"The failed compliance should have comment / image as proof... "
								+ "\n\n\n" + rule.ruleDesc);
		}
	}

	/**
	 * Any "MC" rule that is not passed blocks offline approval; an unanswered one with input values
	 * counts as passed, as getStringFromRules sends it as YES. The caller still returns to the
	 * vehicle list afterwards.
	 */
	private void verifyRulesOffline() throws IOException {
		List<RULE> list = mDataStore.rule_map.get(group + "&" + transporttype);
		for (RULE rule : list) {
			if (rule.ruleType.equals("MC") && !(rule.isPassed == null ? rule.inputMap.size() > 0 : rule.isPassed))
				throw new IOException("Failed to comply Mandatory Compliance");
		}
	}

	@Override
	public void onEventReceived(Event event) {
		// Events are ignored while there is no adapter, before a vehicle is chosen or after a
		// reset.
		if (adapter == null)
			return;
		// The reply holds Status, Action and Comment; Action ALLOW shows a PASS dialog, BLOCK a
		// FAILURE one, anything else a WARNING, compared without case, and the fragment returns to
		// the list even when parsing fails.
		if (event.typeOfEvent == Event.TYPE.WORKFLOW_CREATED) {
			try {
				String json = (String) event.array[0];
				JSONParser parser = new JSONParser();
				JSONObject obj = (JSONObject) parser.parse(json);
				StringBuffer buffer = new StringBuffer();
				buffer.append("Status : ");
				buffer.append(obj.get("Status").toString() + "\n");
				buffer.append("Action : ");
				buffer.append(obj.get("Action").toString() + "\n");
				buffer.append("Comment : ");
				buffer.append(obj.get("Comment").toString() + "\n");
				if (obj.get("Action").toString().equalsIgnoreCase("ALLOW"))
					ShowDialog.showDialog(getActivity(), buffer.toString(),
							ShowDialog.TYPE.PASS);
				else if (obj.get("Action").toString()
						.equalsIgnoreCase("BLOCK"))
					ShowDialog.showDialog(getActivity(), buffer.toString(),
							ShowDialog.TYPE.FAILURE);
				else
					ShowDialog.showDialog(getActivity(), buffer.toString(),
							ShowDialog.TYPE.WARNING);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			openVehicleListFragment();

		} else if (event.typeOfEvent == Event.TYPE.WORKFLOW_CREATION_FAILED) {
			ShowDialog.showDialog(getActivity(), "Workflow not created...",
					ShowDialog.TYPE.WARNING);
			// Input is re-enabled so the user can submit again.
			enableInput(true);

		} else if (event.typeOfEvent == Event.TYPE.RULES_LOADED) {
			refreshFragment();
		} else if (event.typeOfEvent == Event.TYPE.VEHICLE_HEADER_UPDATED) {
			if (event.array != null) {
				String json = (String) event.array[0];
				JSONParser parser = new JSONParser ();
				try {
					JSONArray informationArray = (JSONArray) parser
							.parse(json);
					if (informationArray.size() > 0) {
						// Only the first workflow is used; NC rules are skipped, YES maps to true
						// and any other status to false.
						latestWorkFlow = (JSONObject) informationArray.get(0);
						JSONArray jsonArray = (JSONArray) latestWorkFlow.get("rules");
						HashMap<String, Boolean> historicalComplianceMap = new HashMap<>();
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject ruleJson = (JSONObject) jsonArray.get(i);
							String status = (String) ruleJson.get("Status");
							String key = (String) ruleJson.get("RuleId");
							if (!status.equals("NC"))
								historicalComplianceMap.put(key,
										status.equals("YES"));
						}
						adapter.makeHistoryChanges(historicalComplianceMap);
						// When no edit is offered, latestWorkFlow is cleared so submit sends "0".
						if(!handleEditableWorkflow())
							latestWorkFlow = null;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			setHeaderView();
		}
	}
	/**
	 * Any exception while building the header is ignored and leaves the current header in place.
	 */
	private void setHeaderView()
	{
		try {
			CommonView commonView = new CommonView();
			View view = commonView
					.getHeaderView(
							getContext(),
							mDataStore.serverSession.mHeader,
							mDataStore.vechicle_map
									.get(ServerSession.currentVehicle));
			header_container.removeAllViews();
			header_container.addView(view);
		} catch (Exception e) {

		}
	}
	/**
	 * Offers the edit only when "canbeedit" is "1" and the user has edit permission; it returns
	 * true once the dialog is shown, before the user answers, and No clears latestWorkFlow.
	 */
	private boolean handleEditableWorkflow()
	{
		if(latestWorkFlow == null)
			return false;
		if(!"1".equals(latestWorkFlow.get("canbeedit").toString()))
			return false;
		if(!ServerSession.LOGGED_IN_EDITABLE_PERMISSION)
			return false;
		final JSONArray rules = (JSONArray) latestWorkFlow.get("rules");
		new AlertDialog.Builder(
				getActivity())
				.setTitle("Edit Older Inspection")
				.setMessage(
						"One Older Inspection (Inspection Id:- "
								+ latestWorkFlow.get("workflowId")
										+ " ) available \n\n"
								+ "Do you want to edit the inspection?")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								/*
								 * When the user clicks yes
								 */
								List<RULE> ruleListTobeDisplayed = new ArrayList<RULE>(
										adapter.mainList.size());
								ruleListTobeDisplayed
										.addAll(adapter.mainList);
								// Rules are ordered by ascending order field before matching.
								Collections.sort(ruleListTobeDisplayed,
										new Comparator<RULE>() {
											@Override
											public int compare(
													RULE lhs,
													RULE rhs) {
												return lhs.order
														- rhs.order;
											}
										});

								for (int i = 0; i < ruleListTobeDisplayed
										.size(); i++) {
									RULE rule = ruleListTobeDisplayed
											.get(i);
									for (int j = 0; j < rules.size(); j++) {
										JSONObject ruleJson = (JSONObject) rules
												.get(j);
										String status = (String) ruleJson
												.get("Status");
										String key = (String) ruleJson
												.get("RuleId");
										// Each rule takes only the first stored entry with its id.
										if (!rule.ruleID.equals(key))
											continue;
										// Only rules without typed input take the stored status; a
										// failed one gets the stored comment or a fixed text.
										if (!status.equals("NC") && rule.input.equals("")) {
											rule.isPassed = status
													.equals("YES");

											if (!rule.isPassed) {
												if (ruleJson
														.get("Comment") != null)
													rule.ruleComment = ruleJson
															.get("Comment")
															.toString();
												else

													rule.ruleComment = "Beleive the pictures";

											}
										}
										// Any stored Comment also fills the input map, whatever
										// the status.
										if (ruleJson.get("Comment") != null)

											rule.setInputMap(ruleJson.get(
													"Comment")
													.toString());

										break;
									}
								}
								adapter.refreshList(ruleListTobeDisplayed);
								// The adapter gets the older workflow's id as well; submit reads
								// it from latestWorkFlow.
								adapter.workFlowId = latestWorkFlow.get("workflowId").toString();
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								/*
								 * When user clicks no.
								 */
								latestWorkFlow = null;
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.show();

		return true;
	}

	/**
	 * Back is fired before the reset, so the list is shown while this fragment clears its state.
	 */
	private void openVehicleListFragment() {
		Event mEvent = new Event(Event.TYPE.BACK_PRESSED, MainActivity.class,
				true);
		mCommunicator.fireEvent(mEvent);
		deleteAndResetComponents();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These three keys are read back in onActivityCreated.
		super.onSaveInstanceState(outState);
		// saving the specific state only
		outState.putString("vehicleId", vehicleId);
		outState.putString("group", group);
		outState.putString("transporttype", transporttype);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			/*
			 * populating data
			 */
			vehicleId = savedInstanceState.getString("vehicleId", "");
			group = savedInstanceState.getString("group", "");
			transporttype = savedInstanceState.getString("transporttype", "");
			if (!vehicleId.equals("")) {
				// the view was made before the keys came back, so without an adapter
				if (adapter == null)
					adapter = new RulesAdapter(getContext(), vehicleId);
				// The view was created without an adapter, so the restored vehicle needs one
				// attached here.
				listView.setAdapter(adapter);
				refreshFragment();
			}

		}

	}

	/**
	 * Continue resets everything and goes back; No sets dataLoss again and stays.
	 */
	public void showDataLossAlert() {
		new AlertDialog.Builder(
				getActivity())
				.setTitle("Data Loss Alert")
				.setMessage(
						"You may loose your data.. \n"+" \nDo you want to continue..?")
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								deleteAndResetComponents();

								Event mEvent = new Event(
										Event.TYPE.BACK_PRESSED,
										MainActivity.class, true);
								mCommunicator.fireEvent(mEvent);
								
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
							
								dataLoss=true;
							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.show();

	}


}
