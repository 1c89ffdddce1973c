/*
 * Binds checklist rules to rows. Each rule is answered either pass or fail with radio buttons, or
 * through text fields named in its input. refreshList sorts the rules by order and prepares
 * descriptions with the safety valve inserted, while makeHistoryChanges supplies per-rule history
 * flags that pick the history icon. getView writes user answers straight back into the RULE
 * objects (isPassed, inputMap) and fires Communicator events for the history view and for proof
 * capture. destroy nulls the maps, after which refreshList and makeHistoryChanges can no longer be
 * used.
 */
package com.telnenex.estl.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.Event.TYPE;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.ServerSession;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RulesAdapter extends BaseAdapter {

	ViewHolder myListItem;
	public List<RULE> mainList = new CopyOnWriteArrayList<RULE>(); 
	private Context context; 
	String mVechicleId;
	Communicator mCommunicator; 
	/**
	 * This is sent with every proof-capture event; callers set it directly, and "0" is sent until
	 * they do.
	 */
	public String workFlowId = "0";
	HashMap<RULE, View> views = new HashMap<RULE, View>();
	/**
	 * Maps a rule id to its history flag: false shows the history_issue icon, while true or no
	 * entry shows the plain history icon.
	 */
	HashMap<String, Boolean> ruleHistoryMap = new HashMap<String, Boolean>();
	/**
	 * Maps a rule id to its description with the safety valve inserted; it holds entries only for
	 * descriptions that contain the placeholder.
	 */
	HashMap<String, CharSequence> convertedMap = new HashMap<String, CharSequence>();
	Handler handler = new Handler();
	public RulesAdapter(Context context, String vechicleId) {
		super();
		this.context = context; 
		this.mVechicleId = vechicleId;
		this.mCommunicator = WorkFlowApplication.getInstance().getCommunicator();
	}

	/**
	 * Any exception while clearing is swallowed, so destroy never throws.
	 */
	public void destroy() {
		try {
			mainList.clear();
			mCommunicator = null;
			mVechicleId = null;
			views = null;
			ruleHistoryMap.clear();
			ruleHistoryMap = null;
			convertedMap.clear();
			convertedMap = null;
		} catch (Exception e) {}
	}
	
	public void setVehicleId(String vechicleId){
		this.mVechicleId = vechicleId;
	}
	
	/**
	 * The new map replaces the old one rather than merging with it, so rules missing from
	 * historyMap fall back to the plain history icon.
	 */
	public void makeHistoryChanges(HashMap<String, Boolean> historyMap){
		ruleHistoryMap.clear();
		ruleHistoryMap.putAll(historyMap);
		notifyDataSetChanged();
	}

	/**
	 * rules must not be null, and it is sorted in place, so the caller's list changes order too.
	 */
	public void refreshList(List<RULE> rules){
		if(rules.size() > 0){
			Collections.sort(rules, new Comparator<RULE>() {
				@Override
				public int compare(RULE lhs, RULE rhs) {
					// Sorts ascending by order, so orders 3, 1, 2 come out as 1, 2, 3.
					return lhs.order - rhs.order;
				}
			});
		}
		mainList.clear(); 
		mainList.addAll(rules);
		convertedMap.clear();
		for(RULE r : rules){
			// Descriptions with the placeholder get a copy with ServerSession.safetyValve, in bold,
			// inserted. getView prefers this copy, and the map is rebuilt on every refresh.
			if(r.ruleDesc.contains("[SaftyValve]")){
				CharSequence des = TextUtils.replace(r.ruleDesc, new String[] {"[SaftyValve]"}, new CharSequence[] {Html.fromHtml("<b>"+ServerSession.safetyValve+"</b>")});
				convertedMap.put(r.ruleID, des);
			}
		}
		
		notifyDataSetChanged(); 

	}

	@Override
	public int getCount() {
		if(mainList == null)
			return 0;
		return mainList.size();
	}

	@Override
	public Object getItem(int position) { 
		return mainList.get(position);
	} 

	@Override
	public long getItemId(int position) {
		return position;
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		// When the list has shrunk below this position, the given row view is returned as it is,
		// without binding.
		if(mainList.size() <= position)
			return convertView;
		RULE rule = mainList.get(position);
		// The holder is built only when a row is inflated; recycled rows bring theirs back through
		// the tag.
		if(convertView == null) { 	 
			convertView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
					inflate(R.layout.rules_row_item, null); 
			myListItem = new ViewHolder();
			myListItem.history = (ImageView) convertView.findViewById(R.id.history); 
			myListItem.desc = (TextView) convertView.findViewById(R.id.ruleDesc); 
			myListItem.edit = (ImageView)convertView.findViewById(R.id.edit);
			myListItem.fail = (RadioButton)convertView.findViewById(R.id.fail);
			myListItem.pass = (RadioButton)convertView.findViewById(R.id.pass);
			myListItem.rg = (RadioGroup)convertView.findViewById(R.id.rg);
			myListItem.inputcontainer = (ViewGroup)convertView.findViewById(R.id.inputContainer);
			convertView.setTag(myListItem);
		}else 
			myListItem = (ViewHolder)convertView.getTag();
		// The radio listener is detached before clearCheck, so clearing a recycled row does not
		// record a change against the rule it showed before. The binding below then runs with no
		// listener attached, so check() and clearCheck() there neither mark a rule nor fire an
		// event.
		resetItem(myListItem);
		myListItem.vh_rule = rule;
		
		if(convertedMap.containsKey(rule.ruleID)){
			CharSequence desc = convertedMap.get(rule.ruleID);
			myListItem.desc.setText(desc);
		}else
			myListItem.desc.setText(rule.ruleDesc);
		
		// The description gets a fixed height when it has no layout params yet, and wraps its text
		// otherwise.
		LayoutParams lp =  myListItem.desc.getLayoutParams();
		
		if(lp == null){
			myListItem.desc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 45));
		}else{
			lp.height = LayoutParams.WRAP_CONTENT;
		}
		
		// This runs after the text is set, so the star follows whichever description was chosen.
		setRedAstrick(myListItem.desc, rule.isMandatory);
		
		// The click listener reads the rule back from this tag rather than from getView's local
		// variable.
		myListItem.history.setTag(rule); 

		// A non-empty input switches the row to text fields and hides the pass/fail controls.
		if(!rule.input.equals("")) {
			myListItem.edit.setVisibility(View.GONE);
			myListItem.history.setVisibility(View.GONE);
			myListItem.rg.setVisibility(View.GONE);
			myListItem.desc.setBackgroundResource(android.R.color.transparent);
			// Example: input "odometer,fuel" yields two fields with those hints, each with width 0
			// and weight 1, so they share the row equally.
			final String[] fieldNames = rule.input.split(",");
			myListItem.inputcontainer.setVisibility(View.VISIBLE);
			
			// A recycled row can still hold the fields of another rule, so they are removed before
			// new ones are added.
			myListItem.inputcontainer.removeAllViews();
			
			for(int i = 0 ; i<fieldNames.length; i++) {
				EditText field = new EditText(context);
				// The hint is both the field name and the inputMap key, so each field reads and
				// writes its own entry.
				final String  hint = fieldNames[i];
				field.setTextColor(context.getResources().getColor(android.R.color.black));
				field.setHint(hint);
				if(rule.inputMap.get(hint) != null){
					// The saved answer is set before the watcher is attached, so prefilling the
					// field does not write back into inputMap.
					field.setText(rule.inputMap.get(hint));
				}
				field.setBackgroundResource(android.R.drawable.editbox_background);
				field.setTag(hint);
				field.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// an emptied field is no answer
						if (s.length() == 0)
							rule.inputMap.remove(hint);
						else
							rule.inputMap.put(hint, String.valueOf(s));
						
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
					@Override
					public void afterTextChanged(Editable s) {}
				});
				
				field.setLayoutParams(new LinearLayout.LayoutParams(0,50, 1.0f));
				myListItem.inputcontainer.addView(field);
			}
		}else {
			myListItem.edit.setVisibility(View.VISIBLE);
			myListItem.history.setVisibility(View.VISIBLE);
			myListItem.rg.setVisibility(View.VISIBLE);
			myListItem.inputcontainer.setVisibility(View.GONE);

			if(ruleHistoryMap.containsKey(rule.ruleID)){
				if(!ruleHistoryMap.get(rule.ruleID))
					myListItem.history.setImageResource(R.drawable.history_issue); 
				else
					myListItem.history.setImageResource(R.drawable.history); 
			}else
				myListItem.history.setImageResource(R.drawable.history);

			myListItem.history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RULE rule =  (RULE)v.getTag();
					Event event = new Event(TYPE.HISTORY_FRAGMENT, MainActivity.class, true, 
							String.valueOf(mVechicleId), 
							String.valueOf(rule.ruleID), 
							String.valueOf(rule.ruleDesc));
					mCommunicator.fireEvent(event);
				}
			});
			// A null value means unanswered: no button is checked and the row has no colour. True
			// or false checks the matching button and colours the row green or red.
			if(rule.isPassed == null){ 
				myListItem.desc.setBackgroundResource(android.R.color.transparent);
				myListItem.rg.clearCheck();
			}else{
				if(rule.isPassed)
					myListItem.rg.check(myListItem.pass.getId());
				else
					myListItem.rg.check(myListItem.fail.getId());
				myListItem.desc.setBackgroundResource(rule.isPassed?android.R.color.holo_green_light:android.R.color.holo_red_light);
			}
			// The listener reaches the rule through the holder tag, whose vh_rule is reset on each
			// bind, so a recycled row acts on the rule it shows now.
			myListItem.rg.setTag(myListItem);
			myListItem.rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					ViewHolder vh = (ViewHolder)group.getTag();
					RULE vh_rule = vh.vh_rule; 
					// Any checked id other than the pass button's records a fail.
					if(checkedId == vh.pass.getId()){
						vh_rule.setIsPassed(true);
					}else{
						vh_rule.setIsPassed(false);
					} 
					vh.desc.setBackgroundResource(vh_rule.isPassed?android.R.color.holo_green_light:android.R.color.holo_red_light);
					
					// Only a fail goes on to proof capture; a pass just recolours the row.
					if(vh_rule.isPassed == null || vh_rule.isPassed) 
						return;

					// a failed rule asks for proof
					Event event = new Event(TYPE.PROOF_CAPTURE_FRAGMENT, 
							MainActivity.class, true, 
							vh_rule, 
							String.valueOf(mVechicleId),
							workFlowId);
					mCommunicator.fireEvent(event);
				}
			});
			// The edit icon opens proof capture for the shown rule, whatever its answer.
			myListItem.edit.setTag(myListItem);
			myListItem.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder)v.getTag();
					RULE vh_rule = vh.vh_rule; 
					Event event = new Event(TYPE.PROOF_CAPTURE_FRAGMENT, 
							MainActivity.class, true, 
							vh_rule, 
							String.valueOf(mVechicleId),
							workFlowId);
					mCommunicator.fireEvent(event);					
				}
			});
		}
		return convertView;
	}
	public class ViewHolder{
		public RULE vh_rule;
		TextView desc;
		ImageView history,edit;
		RadioGroup rg;
		RadioButton pass,fail;
		ViewGroup inputcontainer;
	}

	private void resetItem(ViewHolder vh){ 
		if(vh == null)
			return;
		vh.desc.setText("");
		vh.rg.setOnCheckedChangeListener(null);
		vh.rg.clearCheck();
	}

	/**
	 * Appends a red " *". "Brake check" becomes "Brake check *" with only the star red. Spans
	 * already on the text, such as the bold safety valve, are kept.
	 */
	private void setRedAstrick(TextView tv, boolean isMand){
		if(isMand){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(tv.getText());
			int start = builder.length();
			builder.append(" *");
			int end = builder.length();
			builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(builder);
		}
	}

}
