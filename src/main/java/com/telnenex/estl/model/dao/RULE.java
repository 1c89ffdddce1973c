/*
 * Models a checklist rule that is parsed from JSON and then filled in with a pass/fail result, a
 * comment, an image and user inputs. Inputs and images live in two string maps. getInputMapString
 * and setInputMap convert the input map to and from "key:value;key:value" text, and getImages
 * joins the image-map values with ";". reset clears the filled-in state but keeps the rule's id,
 * description, type, order, mandatory flag and input.
 */
package com.telnenex.estl.model.dao;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class RULE implements Serializable {
	public static final String ITEM_SPLITTER = ";";
	public static final String KEY_VALUE_SPLITTER = ":";

	/**
	 * Computed once when the class loads, from the external storage root, giving a path that ends
	 * in the WORKFLOW folder followed by a separator.
	 */
	public static String ruleImageDirectory = Environment.getExternalStorageDirectory() + File.separator + "WORKFLOW" + File.separator;

	public String ruleID, ruleDesc, ruleComment = "", ruleImage = "", ruleType;
	public int order = 0;
	public String input = "";
	public boolean isMandatory = false;
	/**
	 * inputMap and imageMap hold String keys and values.
	 */
	public HashMap<String, String> inputMap = new HashMap<String, String>(5);
	public HashMap<String, String> imageMap = new HashMap<String, String>(5);
	/**
	 * Boxed so that null can mean not yet decided, distinct from passed or failed; reset puts it
	 * back to null.
	 */
	public Boolean isPassed = null;

	public void setIsPassed(boolean isPassed) {
		this.isPassed = isPassed;
	}

	public void reset() {
		this.ruleComment = "";
		this.ruleImage = "";

		this.inputMap.clear();
		this.imageMap.clear();
		this.isPassed = null;
	}

	public RULE() {
	}

	/**
	 * Returns each element of the "Group" array as a string. Null or empty input gives null. A
	 * parse error or a missing array gives the groups collected so far, often an empty list.
	 */
	public static List<String> getGroups(String read)
	{
		List<String> groups;
		
		if(read == null || read.equals(""))
			return null;
		
		groups = new ArrayList<String>();
		
		try 
		{
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(read);
			
			JSONArray ruleArray = (JSONArray) jsonObj.get("Group");
			
			for(int i = 0; i < ruleArray.size(); i++)
			{ 
				groups.add(ruleArray.get(i).toString());
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return groups;
	}
	
	/**
	 * Reads RuleId, Rule, RuleType and IsMandatory from each "STLCheckList" entry, and all four
	 * are required. If one is missing, the exception is caught and the list keeps only the earlier
	 * rules. Null or empty input returns null.
	 */
	public static List<RULE> getRules(String read)
	{
		List<RULE> rules;
		JSONObject ruleJson;
		
		if(read == null || read.equals(""))
			return null;
		
		rules = new ArrayList<RULE>();
		
		try 
		{
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(read);
			
			JSONArray ruleArray = (JSONArray) jsonObj.get("STLCheckList");
			
			for(int i = 0; i < ruleArray.size(); i++)
			{ 
				ruleJson = (JSONObject) ruleArray.get(i);
				RULE rule = new RULE();
				
				rule.ruleID = ruleJson.get("RuleId").toString();
				rule.ruleDesc = ruleJson.get("Rule").toString();
				rule.ruleType = ruleJson.get("RuleType").toString();
				// Only the text "1" marks a rule mandatory; "true" or "0" leave it optional.
				rule.isMandatory = ruleJson.get("IsMandatory").toString().equals("1");
				// Order and Input are optional. A non-numeric Order throws NumberFormatException,
				// which the catch below absorbs, dropping this rule and every later one.
				if(ruleJson.get("Order") != null)
					rule.order = Integer.parseInt(ruleJson.get("Order").toString());
				if(ruleJson.get("Input") != null)
					rule.input = ruleJson.get("Input").toString();
				
				rules.add(rule);
			} 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return rules;
	}

	/**
	 * Entries follow HashMap iteration order, not insertion order. For {a=1, b=2} the result is
	 * "a:1;b:2" or "b:2;a:1", with no trailing separator. An empty map gives "".
	 */
	public String getInputMapString() {
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> itr = this.inputMap.entrySet().iterator();

		while (itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			sb.append(entry.getKey() + KEY_VALUE_SPLITTER + entry.getValue());

			if (itr.hasNext())
				sb.append(ITEM_SPLITTER);
		}

		return sb.toString();
	}

	/**
	 * Adds entries to the existing map rather than replacing it, and items without ":" are
	 * skipped. Keys and values must not contain ":" or ";": for "a:1:x" only "1" is kept as the
	 * value, and "a:" gives an empty value.
	 */
	public void setInputMap(String inputMap) {
		String mapItems[], keyValue[], mKey, mValue;

		if (inputMap == null)
			return;

		mapItems = inputMap.split(ITEM_SPLITTER);
		for (int i = 0; i < mapItems.length; i++) {
			String items = mapItems[i];
			if (items.contains(KEY_VALUE_SPLITTER)) {
				keyValue = items.split(KEY_VALUE_SPLITTER, -1);
				mKey = keyValue[0];
				mValue = keyValue[1];
				this.inputMap.put(mKey, mValue);
			}
		}
	}

	/**
	 * Joins only the map values, dropping the keys, in HashMap iteration order; an empty map gives
	 * "".
	 */
	public String getImages() {
		StringBuffer sb = new StringBuffer();
		if (this.imageMap.size() > 0) {
			Iterator<Map.Entry<String, String>> itr = this.imageMap.entrySet().iterator();
			while (itr.hasNext()) {
				String imgPath = itr.next().getValue();
				sb.append(imgPath);
				if (itr.hasNext())
					sb.append(RULE.ITEM_SPLITTER);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null.
	 */
	public static Map<? extends String, ? extends RULE> loadDataFromDB() {
		return null;
	}
}
