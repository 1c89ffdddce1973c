/*
 * Shows the daily inspection report screen and lets the user open and act on single workflows.
 * Requests go out through mDataStore (on create, on resume, on the floating button and on a row
 * tap), and every answer comes back later through onEventReceived, chosen by event type. A report
 * event rebuilds the per-user rows, the totals and a two-series bar chart. A list event refreshes
 * the adapter, and a details event opens a dialog in which a T3-level user can submit an action.
 * The inherited pd progress dialog is shown before a details or action request and dismissed by
 * the matching event branch, and alertDialog stops a second details dialog from stacking on an
 * open one.
 */
package com.telnenex.estl.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.web.WebAccessor;
import com.telnenex.estl.views.adapters.ShowDialog;
import com.telnenex.estl.views.adapters.WorkflowAdapter;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ReportsFragment extends BaseFragment {
    ListView listView;
    WorkflowAdapter adapter;
    TextView titleInspectionlistTV;
    /**
     * These three headings show only the logged-in user's own counts. totalTotalTV, totalAllowedTV
     * and totalBlockedTV show the sums over all users.
     */
    TextView total_heading_txtview;
    TextView allowed_heading_txtview;
    TextView blocked_heading_txtview;
    TextView plant_name;
    /**
     * This container is emptied and refilled with one inflated row per user on each TODAYS_REPORT
     * event.
     */
    ViewGroup otherusercontainer;

    ViewGroup graphcontainer;
    /**
     * This holds the details dialog that is currently built. showWorkFlowDetailsAlert reads it to
     * refuse opening a second dialog while one is showing.
     */
    AlertDialog alertDialog = null;
    TextView totalTotalTV;
    TextView totalAllowedTV;
    TextView totalBlockedTV;
    private SearchView search;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // parentLayout is an inherited field, and it is assigned here before any findViewById call
        // uses it.
        parentLayout = (ViewGroup) inflater.inflate(R.layout.report_summary_layout, container, false);
        // Only the request is sent here. The list arrives later as a WORK_FLOW_LIST event, which
        // onEventReceived hands to the adapter created below.
        mDataStore.getRecentWorkFlows(ReportsFragment.class, mDataStore.serverSession.LOGGED_IN_USER);

        listView = (ListView) parentLayout.findViewById(R.id.listView);

        total_heading_txtview = (TextView) parentLayout.findViewById(R.id.total_heading_txtview);
        allowed_heading_txtview = (TextView) parentLayout.findViewById(R.id.allowed_heading_txtview);
        blocked_heading_txtview = (TextView) parentLayout.findViewById(R.id.blocked_heading_txtview);
        plant_name = (TextView) parentLayout.findViewById(R.id.plant_name);

        totalTotalTV = (TextView) parentLayout.findViewById(R.id.totalTotal);
        totalAllowedTV = (TextView) parentLayout.findViewById(R.id.totalAllowed);
        totalBlockedTV = (TextView) parentLayout.findViewById(R.id.tottalBlocked);
        otherusercontainer = (ViewGroup) parentLayout.findViewById(R.id.otherusercontainer);
        graphcontainer =  (ViewGroup) parentLayout.findViewById(R.id.graphcontainer);

        adapter = new WorkflowAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores a WorkflowAdapter.ViewHolder as each row's tag, and its
                // workflow supplies the ID to fetch.
                WorkflowAdapter.ViewHolder holder = (WorkflowAdapter.ViewHolder) view.getTag();
                // This progress dialog stays up until the WORKFLOW_DETAILS branch of
                // onEventReceived dismisses it.
                pd = new ProgressDialog(mActivity);
                pd.setMessage("loading workflow details...");
                pd.show();
                mDataStore.fetchWorkflowDetails(ReportsFragment.class, mDataStore.serverSession.LOGGED_IN_USER, holder.workflow.workflowID);
            }
        });

        titleInspectionlistTV = (TextView) parentLayout.findViewById(R.id.inspectionListTv);

        FloatingActionButton fab = (FloatingActionButton) parentLayout.findViewById(R.id.fab);
        // refreshes the report and the recent workflows
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "Fetching latest details ... ", Toast.LENGTH_SHORT).show();
                // Both requests answer asynchronously, as TODAYS_REPORT and WORK_FLOW_LIST events.
                mDataStore.fetchReport(ReportsFragment.class, mDataStore.serverSession.LOGGED_IN_USER);
                mDataStore.getRecentWorkFlows(ReportsFragment.class, mDataStore.serverSession.LOGGED_IN_USER);
            }
        });

        search = (SearchView) parentLayout.findViewById(R.id.searchView);
        search.setQueryHint("Search Vehicles");
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submit to the SearchView's default handling, because
                // filtering already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter filters on every keystroke, so clearing the text hands the filter an
                // empty string.
                adapter.filterResults(newText);
                return false;
            }
        });

        return parentLayout;
    }


    @Override
    public void onResume() {
        // The report is requested each time the fragment resumes, so counts and chart follow the
        // server. The workflow list is requested only on create and from the floating button.
        mDataStore.fetchReport(ReportsFragment.class, mDataStore.serverSession.LOGGED_IN_USER);
        super.onResume();
    }

    @Override
    public void onEventReceived(Event event) {
        super.onEventReceived(event);
        // Events can arrive after the fragment has detached. Then getContext() is null, and the
        // inflation below would fail.
        if(getContext()  == null)
            return;
        if (event.typeOfEvent == Event.TYPE.WORK_FLOW_LIST) {
            if (adapter != null) {
                // The payload is a raw List. A null payload leaves the current list shown.
                List list = (List) event.array[0];
                if(list != null)
                    adapter.refreshList(list);
            }
        } else if (event.typeOfEvent == Event.TYPE.TODAYS_REPORT) {
            try {
                JSONObject reportJson = (JSONObject) event.array[0];
                if (reportJson == null)
                    return;
                // The old rows are cleared first so that repeated reports don't pile up rows. Any
                // failure later in this branch is caught at its end, and views updated before the
                // failure keep their new content.
                otherusercontainer.removeAllViews();
                LayoutInflater layoutInflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The report must hold a "STLReport" array. All three arrays are sized to it, one
                // slot per user.
                JSONArray array = (JSONArray) reportJson.get("STLReport");
                int[] allowedArray = new int[array.size()];
                int[] blockedArray = new int[array.size()];
                String[] nameList = new String[array.size()];

                // maxY starts at 3, so the Y axis reaches at least 4. For example, counts of 2 and
                // 1 give an axis of 0 to 4, while a count of 7 raises maxY to 7 and the axis to 0
                // to 8.
                int maxY = 3;
                XYSeries xyAllowedSeries = new XYSeries("Allowed Items");
                XYSeries xyBlockedSeries = new XYSeries("Blocked Items");
                int totalTotalCount = 0;
                int totalAllowedCount = 0;
                int totalBlockedCount = 0;
                for(int index = 0; index < array.size(); index++) {
                    JSONObject jsonObject = (JSONObject) array.get(index);
                    // Only the entry whose username equals the logged-in user fills the headings.
                    // If none matches, the headings keep their earlier text.
                    if (jsonObject.get("username").toString().equals(mDataStore.serverSession.LOGGED_IN_USER)) {
                        total_heading_txtview.setText(jsonObject.get("TotalInspection").toString());
                        allowed_heading_txtview.setText(jsonObject.get("Allowed").toString());
                        blocked_heading_txtview.setText(jsonObject.get("Blocked").toString());
                        plant_name.setText(mDataStore.serverSession.LOGGED_IN_PLANT);
                    }
                    // Counts are parsed from their string form. A non-numeric value throws
                    // NumberFormatException, which the catch below prints.
                    allowedArray[index] = Integer.parseInt(jsonObject.get("Allowed").toString());
                    blockedArray[index] =  Integer.parseInt(jsonObject.get("Blocked").toString());

                    if(maxY < allowedArray[index])
                        maxY = allowedArray[index];

                    if(maxY < blockedArray[index])
                        maxY = blockedArray[index];

                    // Entry index i sits at X position i + 1, which matches the text labels added
                    // by the loop before the renderers.
                    xyAllowedSeries.add(index + 1, allowedArray[index]);
                    xyBlockedSeries.add(index + 1, blockedArray[index]);
                    nameList[index] = jsonObject.get("username").toString();

                    // Each row is inflated without a parent and gets its layout params only when
                    // addView attaches it.
                    View view=layoutInflater.inflate(R.layout.report_user_item, null, false);
                    TextView name =  (TextView) view.findViewById(R.id.report_user_item);
                    name.setText(jsonObject.get("username").toString());

                    TextView levelTv =  (TextView) view.findViewById(R.id.report_level_item);
                    levelTv.setText(jsonObject.get("level").toString());

                    TextView totalTv =  (TextView) view.findViewById(R.id.report_total_item);
                    totalTv.setText(jsonObject.get("TotalInspection").toString());

                    TextView allowedTv =  (TextView) view.findViewById(R.id.report_allowed_item);
                    allowedTv.setText(jsonObject.get("Allowed").toString());

                    TextView blockedTv =  (TextView) view.findViewById(R.id.report_blocked_item);
                    blockedTv.setText(jsonObject.get("Blocked").toString());

                    // The sums include every entry, the logged-in user's among them.
                    totalTotalCount += Integer.parseInt(jsonObject.get("TotalInspection").toString());
                    totalAllowedCount+= Integer.parseInt(jsonObject.get("Allowed").toString());
                    totalBlockedCount+= Integer.parseInt(jsonObject.get("Blocked").toString());

                    otherusercontainer.addView(view);
                }

                // Appending "" turns the int into text. setText(int) would treat the number as a
                // string resource ID.
                totalTotalTV.setText(totalTotalCount + "");
                totalAllowedTV.setText(totalAllowedCount + "");
                totalBlockedTV.setText(totalBlockedCount + "");
                XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

                dataset.addSeries(xyAllowedSeries);
                dataset.addSeries(xyBlockedSeries);

                XYSeriesRenderer allowedRenderer = new XYSeriesRenderer();
                allowedRenderer.setColor(Color.rgb(0,133,66));
                allowedRenderer.setFillPoints(true);
                allowedRenderer.setDisplayChartValues(true);

                XYSeriesRenderer blockedRenderer = new XYSeriesRenderer();
                blockedRenderer.setColor(Color.rgb(237,28,36));
                blockedRenderer.setFillPoints(true);
                blockedRenderer.setDisplayChartValues(true);

                XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer();

                // Zero numeric X labels leaves only the user-name text labels added below.
                multiRenderer.setXLabels(0);
                multiRenderer.setChartTitle("Allowed Items");
                multiRenderer.setXTitle("Users");
                multiRenderer.setYTitle("Cleared Orders");
                multiRenderer.setZoomEnabled(false,false);
                multiRenderer.setPanEnabled(false, false);

                multiRenderer.setBackgroundColor(Color.WHITE);
                multiRenderer.setYAxisMin(0);
                multiRenderer.setYAxisMax(maxY+1);
                // The X range runs from -1 to the user count + 1, leaving space on both sides.
                // With 3 users the bars sit at 1, 2 and 3 on an axis from -1 to 4.
                multiRenderer.setXAxisMin(-1);
                multiRenderer.setXAxisMax(nameList.length+1);
                multiRenderer.setBarSpacing(20);
                multiRenderer.setBarWidth(30);
                multiRenderer.setShowGrid(true);
                multiRenderer.setApplyBackgroundColor(true);
                multiRenderer.setYLabelsAlign(Paint.Align.RIGHT);
                multiRenderer.setZoomRate(1f);
                // These two calls replace the titles set above, so the chart shows "Allowed
                // Vehicles" on the Y axis.
                multiRenderer.setXTitle("Users");
                multiRenderer.setYTitle("Allowed Vehicles");
                multiRenderer.setXLabelsColor(Color.BLACK);
                multiRenderer.setYLabelsColor(0, Color.BLACK);
                // An alpha of 0 makes the margins around the plot transparent.
                multiRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                multiRenderer.setShowCustomTextGrid(true);
                // label each bar position with the user name
                for (int i = 0; i < allowedArray.length; i++) {
                    multiRenderer.addXTextLabel(i + 1, nameList[i]);
                }

                // Renderers pair with series by order: the first (green) draws allowedSeries and
                // the second (red) draws blockedSeries, as added to the dataset.
                multiRenderer.addSeriesRenderer(allowedRenderer);
                multiRenderer.addSeriesRenderer(blockedRenderer);

                View chartView = ChartFactory.getBarChartView(getContext(),dataset,multiRenderer, BarChart.Type.DEFAULT);

                // The chart fills the width; the height is fixed at 300 pixels.
                chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

                // The container is emptied first so only the newest chart remains.
                graphcontainer.removeAllViews();
                graphcontainer.addView(chartView, 0);

            } catch (Exception jse) {
                jse.printStackTrace();
            }
        } else if (event.typeOfEvent == Event.TYPE.WORKFLOW_DETAILS) {
            try {
                // This closes the progress dialog opened by the row tap before any result dialog
                // appears.
                if( pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }

                // A missing array or payload is taken as a lost connection and shown as an info
                // dialog, not as a failure.
                if(event.array == null || event.array[0] == null) {
                    ShowDialog.showDialog(getActivity(), R.string.not_connected_to_internet_workflow, ShowDialog.TYPE.INFO);
                    return;
                }
                    JSONObject jsonObject = (JSONObject) event.array[0];
                    showWorkFlowDetailsAlert(jsonObject);
            } catch (Exception jse) {
                jse.printStackTrace();
                ShowDialog.showDialog(getActivity(), R.string.workflow_details_error, ShowDialog.TYPE.FAILURE);
            }
        }
        else if (event.typeOfEvent == Event.TYPE.ALLOW_WORKFLOW_BY_SENIOR) {
            try {
                if( pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
                // Here only a missing array counts as a lost connection. A non-String payload
                // throws ClassCastException, which is printed and shows no dialog.
                if(event.array == null) {
                    ShowDialog.showDialog(getActivity(), R.string.not_connected_to_internet_workflow, ShowDialog.TYPE.INFO);
                    return;
                }

                // Only the exact string "success" counts as submitted. Any other string shows the
                // failure dialog.
                if ( ((String)event.array[0]).equals("success")) {
                    ShowDialog.showDialog(getActivity(), R.string.allow_workflow_submitted, ShowDialog.TYPE.INFO);
                }
                else  {
                    ShowDialog.showDialog(getActivity(), R.string.allow_workflow_not_submitted, ShowDialog.TYPE.FAILURE);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void showWorkFlowDetailsAlert(JSONObject jsonObject) {

        // While a details dialog is showing, newly arrived details are dropped.
        if (alertDialog != null  && alertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.workflow_details_alert, null);

        setText(dialogView, R.id.vehicleId, jsonObject, "vehicleId", false);
        setText(dialogView, R.id.inspectedOn, jsonObject, "datetime", false);
        setText(dialogView, R.id.inspectedBy, jsonObject, "username", false);
        setText(dialogView, R.id.comment, jsonObject, "comment", false);
        setText(dialogView, R.id.actionTaken, jsonObject, "action", false);
        setText(dialogView, R.id.inspectedid, jsonObject, "InspectionId", false);

        // The comment field and the action button are shown only when the static level is "T3", so
        // other levels can view but not act.
        enableInput(dialogView, ServerSession.LOGGED_IN_LEVEL.equals("T3"));

        // The button offers the opposite of the recorded action: "Block" yields "Allow", and any
        // other value yields "Block". A missing action leaves the layout's own button text.
        if (jsonObject.get("action") != null) {
            if (jsonObject.get("action").equals("Block")) {
                Button allowbtn = (Button) dialogView.findViewById(R.id.action);
                allowbtn.setText("Allow");
            } else {
                Button allowbtn = (Button) dialogView.findViewById(R.id.action);
                allowbtn.setText("Block");
            }
        }

        ListView listView = (ListView) dialogView.findViewById(R.id.rule_container);

        // "rules" must be present as an array. Without it a NullPointerException ends this method,
        // and the caller's catch tells the user.
        final Object[] ruleArray = ((JSONArray) jsonObject.get("rules")).toArray();
        // getView is overridden, so the simple_list_item_2 layout is never used. Each row is a
        // freshly inflated workflow_detail_row_item, and convertView is not reused.
        listView.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, ruleArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                JSONObject inspectionData = (JSONObject) ruleArray[position];
                return getConvertedView(inspectionData);
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setView(dialogView);
        // The details JSON rides on the button's tag. The click handler takes vehicleId and
        // workflowId from it and uses the button's own label as the action to send.
        dialogView.findViewById(R.id.action).setTag(jsonObject);
        final EditText commentField = (EditText) dialogView.findViewById(R.id.inspectionComment);
        dialogView.findViewById(R.id.action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(commentField.getWindowToken(), 0);

                JSONObject jsonObject = (JSONObject) v.getTag();
                mDataStore.takeWorkflowAction(mDataStore.serverSession.LOGGED_IN_USER,
                        (String)jsonObject.get("vehicleId"),
                        (String)jsonObject.get("workflowId"),
                        ((Button)v).getText().toString(),
                        commentField.getText().toString());
                // The dialog closes 100 ms later through closeDialog. The progress dialog opened
                // next is dismissed in the ALLOW_WORKFLOW_BY_SENIOR branch of onEventReceived.
                closeDialog(alertDialog);
                pd = new ProgressDialog(mActivity);
                pd.setMessage("Submitting workflow details...");
                pd.show();
            }
        });

        dialogView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog(alertDialog);
            }
        });

        // The window's current attributes are copied first so that only width and height change:
        // full width, with the height fitting the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        alertDialog.getWindow().setAttributes(lp);

        alertDialog.show();
    }

    /**
     * Both the comment field and the action button take the same visibility. GONE also removes the
     * space they would take.
     */
    private void enableInput(View dialogView, boolean enable) {
        dialogView.findViewById(R.id.inspectionComment).setVisibility(enable ?  View.VISIBLE : View.GONE);
        dialogView.findViewById(R.id.action).setVisibility(enable ?  View.VISIBLE : View.GONE);
    }

    /**
     * The parameter shadows the field and is captured as final, so the dialog passed in is the one
     * closed even if the field is later reassigned. The dismissal runs 100 ms later through a
     * Handler on the calling thread's looper.
     */
    private void closeDialog(final AlertDialog alertDialog) {
        if(alertDialog != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    alertDialog.cancel();
                }
            }, 100);
        }
    }

    /**
     * Each call inflates a new row and fills it from one rule object of the details' "rules"
     * array.
     */
    private View getConvertedView(JSONObject inspectionData) {
        View theConvertedView = getActivity().getLayoutInflater().inflate(R.layout.workflow_detail_row_item, null);

        setText(theConvertedView, R.id.ruleDesc, inspectionData, "Rule", false);
        setText(theConvertedView, R.id.comment, inspectionData, "Comment", false);


        // "YES" gives a green bullet and any other non-null status a red one. A missing status
        // leaves the layout's default image.
        if (inspectionData.get("Status") != null) {
            if (inspectionData.get("Status").equals("YES")) {
                ImageView isPassed =  (ImageView) theConvertedView.findViewById(R.id.ispassed);
                isPassed.setImageResource(R.drawable.bulletgreen);
            } else {
                ImageView isPassed =  (ImageView) theConvertedView.findViewById(R.id.ispassed);
                isPassed.setImageResource(R.drawable.bulletred);
            }
        }

        // A non-empty image_link is appended to WebAccessor.ONLINE_IMAGE_DIR and loaded through
        // the DataStore's image loader. A missing or empty link sends no request.
        String imageName = (String) inspectionData.get("image_link");
        if (imageName != null && !imageName.equals("")) {
            NetworkImageView imageviewImage = (NetworkImageView) theConvertedView.findViewById(R.id.image);
            String imageUrl = WebAccessor.ONLINE_IMAGE_DIR + imageName;
            imageviewImage.setImageUrl(imageUrl, mDataStore.getImageLoader());
        }

        return theConvertedView;
    }

    /**
     * A missing key leaves the view's layout text unchanged. Any present value, numbers included,
     * is shown through string concatenation.
     */
    private void setText(View layout, int id, JSONObject jsonObject, String key, boolean isRealValue) {
        if (jsonObject.get(key) == null)
            return;

        TextView view = (TextView) layout.findViewById(id);
        view.setText(jsonObject.get(key) + "");
    }
}
