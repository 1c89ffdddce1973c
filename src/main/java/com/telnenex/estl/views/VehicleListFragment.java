/*
 * Lets the user choose a vehicle group, a contract type and a vehicle, then fetches that vehicle's
 * document details and shows them before moving on to the rules screen. onCreateView wires the two
 * radio groups, the vehicle list and the Find button. Find checks the selections, stores the
 * vehicle in ServerSession and asks mDataStore for its details. The reply comes back through
 * onEventReceived as VEHICLE_DETAILS and opens showVehicleDetailsAlert, whose Proceed button calls
 * launchRulesActivity. The shared pd progress dialog is shown by the delayed list load and by the
 * rule reload, and dismissed by the event handlers; enableInput keeps Find disabled during a
 * lookup.
 */
package com.telnenex.estl.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.VEHICLE;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.reference.InternetChecker;
import com.telnenex.estl.views.adapters.ShowDialog;
import com.telnenex.estl.views.adapters.VechicleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;

public class VehicleListFragment extends BaseFragment {

    ListView listView;
    EditText regNo;
    View list_details;
    VechicleAdapter adapter;
    Button find_vehicle;
    FloatingActionButton refreshButton;

    /**
     * Set by a list tap and then overwritten from regNo when Find is pressed; the last value is
     * what Proceed passes to launchRulesActivity.
     */
    String selectedVehicleId;
    /**
     * Holds the resource string of the checked transport button (contract, ex-plant or spot); Find
     * refuses to continue while it is null or empty.
     */
    String selectedContractType;
    /**
     * Set only by the selectContractType listener, to the bulk or pact string; Find refuses to
     * continue while it is null or empty.
     */
    String selectedVehicleGroup;


    RadioGroup selectTransportType;
    RadioGroup selectContractType;

    static boolean changed;

    /**
     * Stays null until VEHICLES_LIST_SUCCESS arrives; while it is null, Find skips the contract ID
     * check.
     */
    List<VEHICLE> vechiclesList = null;

    String account_id;
    RadioButton bulkButton;
    RadioButton pactButton;
    RadioButton spotButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // launchRulesActivity checks the rule map again and reloads the rules if they are still
        // missing when the user proceeds.
        if (mDataStore.rule_map == null || mDataStore.rule_map.size()==0)//only if the rules are not loaded
            mDataStore.loadRules(RulesDisplayFragment.class);


        parentLayout = (ViewGroup)inflater.inflate(R.layout.vechicles_list_layout, container, false);
        list_details = parentLayout.findViewById(R.id.list_details);
        listView = (ListView) parentLayout.findViewById(R.id.listView);
        bulkButton = (RadioButton) parentLayout.findViewById(R.id.bulk);
        pactButton = (RadioButton) parentLayout.findViewById(R.id.pact);
        spotButton = (RadioButton) parentLayout.findViewById(R.id.spotRadioButton);

        // The stored account value chooses the radio button labels below.
        account_id=SFAccessor.getInstance().getValue("LOGGED_IN_USER_ACCOUNT");

        // For account "14", vehicle_type is seeded from the spot button's new label, because the
        // transport listener only writes it when the checked button changes.
        if (account_id.equals("14")) {
            spotButton.setText(R.string.courier);
            bulkButton.setText(R.string.bulk_lube);
            pactButton.setText(R.string.pack_lube);
            RulesDisplayFragment.vehicle_type = spotButton.getText().toString();
        }
        //account 9 keeps the default labels, any other account gets the generic ones
        else if(!account_id.equals("9"))
        {
            bulkButton.setText(R.string.bulk_other);
            pactButton.setText(R.string.pack_other);
        }

        // The adapter is created only when it is null, so it is reused if the same fragment
        // instance builds its view again.
        if (adapter == null)
            adapter = new VechicleAdapter(getContext());

        listView.setAdapter(adapter);

        // regNo is assigned further down, but this runs only on a tap after onCreateView has
        // returned, so it is set by then.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores a ViewHolder as each row's tag. The tapped vehicle's ID is
                // copied into regNo because Find reads the ID from the text field, not from the
                // tap.
                VechicleAdapter.ViewHolder holder = (VechicleAdapter.ViewHolder) view.getTag();
                VehicleListFragment.this.selectedVehicleId = holder.vec.vehicleID;
                regNo.setText(selectedVehicleId);
            }
        });

        regNo = (EditText) parentLayout.findViewById(R.id.regno);
        adapter.setFilter(regNo);

        find_vehicle = (Button) parentLayout.findViewById(R.id.find_vehicle);


        selectTransportType = (RadioGroup) parentLayout.findViewById(R.id.selectTransportType);
        selectContractType = (RadioGroup) parentLayout.findViewById(R.id.selectContractType);

        selectTransportType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The checked button's label is copied into the static
                // RulesDisplayFragment.vehicle_type, so that value follows the label text,
                // including the account-specific labels set above.
                RadioButton radioButton = (RadioButton) parentLayout.findViewById(checkedId);
                RulesDisplayFragment.vehicle_type = radioButton.getText().toString();

                // Contract and spot show the vehicle list so an ID can be picked from it. Ex-plant
                // hides the list, and its empty-ID prompt asks for the ID to be typed instead.
                if (checkedId == R.id.contractRadioButton) {
                    selectedContractType = getResources().getString(R.string.contract);
                    showListView();
                } else if (checkedId == R.id.explantRadioButton) {
                    selectedContractType = getResources().getString(R.string.exPlant);
                    hideListView();
                } else if (checkedId == R.id.spotRadioButton) {
                    selectedContractType = getResources().getString(R.string.spot);
                    showListView();
                }
            }
        });

        find_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Hide the keyboard
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(regNo.getWindowToken(), 0);

                // Checks run in this order: group, then type, then vehicle ID. Each failure shows
                // a dialog and returns before any shared state is touched.
                if(selectedVehicleGroup == null || selectedVehicleGroup.equals("")) {
                    ShowDialog.showDialog(getActivity(),R.string.select_group, ShowDialog.TYPE.INFO);
                    return;
                }

                if(selectedContractType == null || selectedContractType.equals("")) {
                    ShowDialog.showDialog(getActivity(),R.string.select_type, ShowDialog.TYPE.INFO);
                    return;
                }

                // The text field decides the ID: whatever regNo holds now replaces an ID chosen
                // earlier by a tap.
                selectedVehicleId = regNo.getText().toString();

                if(selectedVehicleId == null || selectedVehicleId.equals("")) {

                    if(selectedContractType.equals(getResources().getString(R.string.exPlant))) {
                        ShowDialog.showDialog(getActivity(),R.string.type_vehicleId, ShowDialog.TYPE.INFO);
                    }
                    else {
                        ShowDialog.showDialog(getActivity(),R.string.select_vehicleId, ShowDialog.TYPE.INFO);
                    }
                    return;
                }
                else if(selectedContractType.equals(getResources().getString(R.string.contract)) && vechiclesList != null) {

                    boolean isValidId = false;
                    for (VEHICLE vehicle : vechiclesList)
                    {
                        if( vehicle.vehicleID.equals(selectedVehicleId)) {
                            isValidId = true;
                        }
                    }
                    if(!isValidId) {
                        ShowDialog.showDialog(getActivity(),R.string.select_proper_vehicleId, ShowDialog.TYPE.FAILURE);
                        return;
                    }

                }


                // safetyValve is cleared so that the previous vehicle's value does not remain;
                // showVehicleDetailsAlert fills it again from the details reply.
                ServerSession.currentVehicle = selectedVehicleId;
                ServerSession.safetyValve = "";

                // Find stays disabled until the details dialog is dismissed, Back is pressed or
                // the details fail to come; offline it is enabled again at once.
                enableInput(false);

                // Online, the details arrive later as a VEHICLE_DETAILS event. Offline, the
                // details step is skipped and the rules screen is requested directly with the
                // current selections.
                if(InternetChecker.getInstance().isNetworkConnected()) {
                    mDataStore.fetchVehicleDetails(VehicleListFragment.class, ServerSession.currentVehicle);
                }
                else {
                    ShowDialog.showDialog(getActivity(), R.string.not_connected_to_internet, ShowDialog.TYPE.INFO);
                    launchRulesActivity(selectedVehicleId,selectedVehicleGroup,selectedContractType);
                    enableInput(true);
                }


            }
        });

        refreshButton = (FloatingActionButton) parentLayout.findViewById(R.id.fab);
        if(refreshButton !=null)
            refreshButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    Toast.makeText(getContext(), "Fetching vehicle details ... ",Toast.LENGTH_SHORT).show();
                    // This is the same cache-first request as in onResume, but it names
                    // DownloaderView.class where onResume names MainActivity.class.
                    mDataStore.getAllVehicles(CONFIG.DATA_LEVEL.CACHE_FIRST, DownloaderView.class, "");

                }
            });

        enableInput(true);


        bulkButton.setSelected(true);
        // A checked id of bulk gives the bulk group; any other checked id gives pact.
        selectContractType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.bulk) {
                    selectedVehicleGroup = getResources().getString(R.string.bulk);
                } else {
                    selectedVehicleGroup = getResources().getString(R.string.pact);
                }
            }
        });


        // Short delay before showing the progress dialog and refreshing the list
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    pd = new ProgressDialog(getActivity());
                    pd.setMessage("loading vehicles...");
                    pd.show();


                    adapter.refreshList(null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);


        return parentLayout; //return the parent view that you just inflated
    }


    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
         // Applies the same account-based labels once the view exists. Any exception here is
         // ignored.
         try {

             if (account_id.equals("14")) {
                 spotButton.setText(R.string.courier);
                 bulkButton.setText(R.string.bulk_lube);
                 pactButton.setText(R.string.pack_lube);
                 RulesDisplayFragment.vehicle_type = spotButton.getText().toString();
             } else if (!account_id.equals("9")) {
                 bulkButton.setText(R.string.bulk_other);
                 pactButton.setText(R.string.pack_other);
             }
         }
         catch (Exception e) {

         }
    }


    /**
     * Nothing happens when the panel is already visible. The panel slides in over 500 ms, and the
     * visibility flag is set only after the same 500 ms delay.
     */
    private void showListView() {
        if(list_details != null && list_details.getVisibility() != (View.VISIBLE)) {
            Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_from_right);
            animation.setStartOffset(0);
            animation.setDuration(500);

            list_details.startAnimation(animation);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list_details.setVisibility(View.VISIBLE);
                }
            }, 500);
        }
    }

    /**
     * This mirrors showListView. INVISIBLE hides the panel but keeps its space in the layout.
     */
    private void hideListView() {
        if(list_details.getVisibility() == (View.VISIBLE)) {
            Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_out_to_right);
            animation.setDuration(500);
            animation.setStartOffset(0);

            list_details.startAnimation(animation);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list_details.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }


    /**
     * If rules are loaded, fires a RULES_FRAGMENT event at MainActivity carrying the three
     * selections. Otherwise, after 100 ms, it reloads the rules and shows a loading dialog. The
     * RULES_LOADED branches in this class only dismiss that dialog, so nothing opens the rules
     * screen automatically after the reload.
     */
    private void launchRulesActivity(String vehicleId, String vehicleGroup, String contractType) {

        if(mDataStore.rule_map!=null && mDataStore.rule_map.size()>0) {
            Event event = new Event(Event.TYPE.RULES_FRAGMENT, MainActivity.class, true, vehicleId, vehicleGroup, contractType);
            mCommunicator.fireEvent(event);
        }
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    //rules are not loaded yet, so fetch them again
                    mDataStore.loadRules(RulesDisplayFragment.class);
                    pd = new ProgressDialog(mActivity);
                    pd.setMessage(getResources().getString(R.string.loading_rules));
                    pd.show();
                }
            }, 100);

        }

    }

    @Override
    public void onEventReceived(Event event) {

        if(event.typeOfEvent == Event.TYPE.VEHICLES_LIST_SUCCESS)
        {

             if(adapter!=null){
                // event.array[0] is taken as the vehicle list. It is kept for the contract check
                // in Find and handed to the adapter for display.
                vechiclesList = (List<VEHICLE>)event.array[0];

                adapter.refreshList(vechiclesList);

                pd.dismiss();
            }

        }
        else if(event.typeOfEvent == Event.TYPE.VEHICLES_LIST_FAILURE)
        {
            pd.dismiss();

            ShowDialog.showDialog(getActivity(), R.string.authorisation_error , ShowDialog.TYPE.FAILURE);
        }
        else if(event.typeOfEvent == Event.TYPE.FIRST_TIME_INTERNET_REQUIRED)
        {
            pd.dismiss();

            ShowDialog.showDialog(getActivity(), R.string.first_time_internet_reqd, ShowDialog.TYPE.WARNING);
        }
        else if(event.typeOfEvent == Event.TYPE.RULES_LOADED)
        {
            pd.dismiss();
            ShowDialog.showDialog(getActivity(),R.string.rules_loaded, ShowDialog.TYPE.PASS);
        }
        else if(event.typeOfEvent == Event.TYPE.VEHICLE_DETAILS)
        {
            // pd may be the rule-loading dialog or may already be gone, so it is dismissed only
            // when present and showing.
            if(pd!=null && pd.isShowing())
                pd.dismiss();
            // A null payload means the details could not be fetched.
            if(event.array[0] == null) {
                ShowDialog.showDialog(getActivity(), R.string.vehicle_details_error, ShowDialog.TYPE.FAILURE);
                enableInput(true);
                return;
            }
            // Find stays disabled here; the dialog's dismiss listener enables it again.
            showVehicleDetailsAlert( (JSONObject)event.array[0]);

        }

    }

    /**
     * Holds the most recent details dialog, so that the Proceed and Back handlers can dismiss it.
     */
    AlertDialog alertDialog;

    /**
     * Fills the details layout from the JSON reply, one key per TextView, through setText. Date
     * fields passed with true are coloured by how close they are, and the keys of those within 10
     * days are appended to expiryDocs. The method then sets up the blocked/warning banner, wires
     * Proceed and Back, and shows the dialog at full width.
     */
    private void showVehicleDetailsAlert(JSONObject jsonObject) {

        //dialog layout
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View new_layout = getActivity().getLayoutInflater().inflate(R.layout.vehicle_details_alert,null);

        String expiryDocs = ""; // this will be populated with expired documents

        setText(new_layout, R.id.driver, jsonObject,"Driver",false);
        setText(new_layout, R.id.license_no, jsonObject,"LicenceNo",false);
        setText(new_layout, R.id.last_ddt_date, jsonObject,"DDTDate",false);
        setText(new_layout, R.id.last_med_date, jsonObject,"MedicalTestDate",false);
        setText(new_layout, R.id.trp_name, jsonObject,"TransName",false);
        setText(new_layout, R.id.vet_dt, jsonObject,"VettingDate",false);
        setText(new_layout, R.id.p_lic_no, jsonObject,"PESOLicense",false);
        expiryDocs+=  setText(new_layout, R.id.rto_ft_dt, jsonObject,"RTOFitnessDate",true);
        expiryDocs += setText(new_layout, R.id.sfty_vlv, jsonObject,"SaftyValve",true);

        // The safety valve value is cast to String and stored for the session. It is "" when the
        // key is absent.
        if(jsonObject.get("SaftyValve") != null)
        ServerSession.safetyValve = (String)jsonObject.get("SaftyValve");
        else
            ServerSession.safetyValve = "";


        setText(new_layout, R.id.dob, jsonObject, "DOB",false);
        //set the indication
        expiryDocs += setText(new_layout, R.id.license_valid_upto, jsonObject,"LicenceValid",true);


        expiryDocs += setText(new_layout, R.id.haz_license_exp_dt, jsonObject,"HazardousLicExpDate",true);
        expiryDocs +=  setText(new_layout, R.id.ddt_exp_date, jsonObject,"DDTExpiryDate",true);

        expiryDocs +=  setText(new_layout, R.id.med_exp_date, jsonObject,"MediExpDate",true);

        setText(new_layout, R.id.vet_rat, jsonObject, "VettingRatings", false);
        //set the indication
        expiryDocs +=  setText(new_layout, R.id.p_lic_upto, jsonObject,"PESOLicenseValid",true);

        expiryDocs += setText(new_layout, R.id.hydro_dt, jsonObject,"TankHydroValid",true);
        //set the indication


        expiryDocs += setText(new_layout, R.id.veh_insurance_validity, jsonObject,"InsuranceValid",true);

        expiryDocs += setText(new_layout, R.id.pli_validity, jsonObject,"PLIValid",true);

        expiryDocs += setText(new_layout, R.id.cll_validity, jsonObject,"CLLValid",true);

        expiryDocs += setText(new_layout, R.id.permit_validity, jsonObject,"PermitValid",true);

        expiryDocs +=   setText(new_layout, R.id.fire_gun_validity, jsonObject,"FireGunDate",true);
        expiryDocs +=  setText(new_layout, R.id.rearviewmirror_validity, jsonObject,"RearViewMirrorDate",true);

        expiryDocs += setText(new_layout, R.id.puc_validity, jsonObject,"PUCDate",true);
        setText(new_layout, R.id.ddt_grade, jsonObject,"DDTGrade",false);
        setText(new_layout, R.id.driving_exp_in_total, jsonObject,"DrivingExp",false);
        setText(new_layout, R.id.year_of_joining, jsonObject,"DOJ",false);

        //Only enable the Proceed button when the vehicle is not blocked
        String isBlocked = (String) jsonObject.get("IsVehicleBlocked");
        // A value of "1" in IsVehicleBlocked shows the reason under "Vehicle Blocked" and disables
        // Proceed. Otherwise, a reason that is non-empty and not the literal "null" is shown as a
        // warning and Proceed is left as it is. With neither, the banner is hidden and Proceed is
        // enabled.
        String blockedReason = (String) jsonObject.get("BlockedReason");
        if (("1").equals(isBlocked))
        {
            ((TextView)new_layout.findViewById(R.id.reason)).setText(blockedReason);
            new_layout.findViewById(R.id.block_layout).setVisibility(View.VISIBLE);
            ((TextView)new_layout.findViewById(R.id.blocktitle)).setText("Vehicle Blocked");
            new_layout.findViewById(R.id.proceed).setEnabled(false);
        }
        else if (blockedReason!=null && !blockedReason.isEmpty() && !blockedReason.equals("null") )
        {
            ((TextView)new_layout.findViewById(R.id.reason)).setText(blockedReason);
            ((TextView)new_layout.findViewById(R.id.blocktitle)).setText("Warning:");
            new_layout.findViewById(R.id.block_layout).setVisibility(View.VISIBLE);


        }
        else
        {
            new_layout.findViewById(R.id.block_layout).setVisibility(View.GONE);
            new_layout.findViewById(R.id.proceed).setEnabled(true);
        }



        //proceed btn
        new_layout.findViewById(R.id.proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //dismiss the dialog that is shown when user tries to proceed
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                launchRulesActivity(selectedVehicleId,selectedVehicleGroup,selectedContractType);
            }
        });


        //back btn
        new_layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear the text that the user entered for regno
                regNo.setText("");

                enableInput(true);
                //dismiss the dialog that is shown when user tries to proceed
                if(alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });



        builder.setView(new_layout);

        alertDialog = builder.create();



        // Every way the dialog can close, including Proceed, Back, the device back key and a touch
        // outside, runs this listener and enables Find again.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                enableInput(true);
            }
        });

        // The window's current attributes are copied before the size is changed, so that width and
        // height are the only attributes altered.
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setAttributes(lp);

        alertDialog.show();




    }

    //id corresponds to the textview where the item has to be populated in alertDialog
    //key corresponds to the key of the item in json object
    //showIndication, if this is true then the color of the textview is set to RED/BLACK, based on if it is expired or not
    private String setText(View layout, int id, JSONObject obj, String key, boolean showIndication)
    {

        String expiredDocuments = ""; // a string will be captured with expired documents


        Object value = obj.get(key);

        if (value == null)
            return expiredDocuments; // return empty string

        ((TextView)layout.findViewById(id)).setText(""+obj.get(key));
        if(showIndication)
        {
            //set the color based on the value
            if (value != null && !value.equals("")) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date date;
                try {
                    // Dates are read as dd/MM/yyyy. If parsing fails, the stack trace is printed,
                    // the colour is left unchanged and "" is returned.
                    date = dateFormat.parse(value.toString());
                    Date currentDate = new Date();

                    //convert milliseconds to days
                    int result_days = (int) ((date.getTime()-currentDate.getTime())/(24*60*60*1000));

                    //if the result is less than or equal to 10 then mark it as red
                    if (result_days <= 10)
                    {
                        ((TextView)layout.findViewById(id)).setTextColor(Color.RED);

                         //add to expired document list
                        expiredDocuments = key + " ";
                    }
                    else
                        ((TextView)layout.findViewById(id)).setTextColor(Color.BLACK);
                } catch (ParseException e) {
                    e.printStackTrace();
                }



            }

        }


        return expiredDocuments;
    }

    /**
     * Only the Find button is toggled; the radio groups and regNo stay editable.
     */
    void enableInput(boolean b) {
        find_vehicle.setEnabled(b);
    }


    @Override
    public void onResume() {
        super.onResume();
        //initially let's rely on the cached data, the button is provided which can be used to refresh the data

        mDataStore.getAllVehicles(CONFIG.DATA_LEVEL.CACHE_FIRST, MainActivity.class,"");
    }


    @Override
    public void setEvent(Event event) {

        if (event != null && event.typeOfEvent == Event.TYPE.RULES_LOADED)
        {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }

        }




    }
}
