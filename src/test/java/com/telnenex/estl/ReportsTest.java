/*
 * Exercises the reports screen reached through Settings: per-user rows of total, allowed and
 * blocked workflows, the caller's heading, plant totals, a bar chart, the searchable recent list
 * and the details dialog whose action only a T3 user sees. Each test stores workflows with
 * createWorkflow, and openReports then waits for the expected counts. search, tap, userRow and
 * texts read the screen back, while draw and bars render the chart and count its bars by colour.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.EventListener;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.views.ReportsFragment;
import com.telnenex.estl.views.SettingsFragment;
import com.telnenex.estl.views.adapters.WorkflowAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Today's report, recent workflows with search, details and the T3 action. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest extends ScreenTest {

    /**
     * Rule strings for one rule, B01: PASS answers YES with no comment, FAIL answers NO with a
     * comment. In the counts below a FAIL workflow counts as blocked and a PASS one as allowed.
     */
    static final String PASS = "B01|YES||", FAIL = "B01|NO|valve leaking|";
    View reports;
    ListView recent;

    @Test
    public void todaysReportAndRecentWorkflowsLetAT3UserAllowABlockedOne() throws Exception {
        signedIn("suresh", "T3", "Pune Terminal", "9");
        setOnline(true);
        createWorkflow("ravi", "MH07HT5949", PASS);
        String blocked = createWorkflow("ravi", "MH12AB1234", FAIL);
        createWorkflow("meena", "MH04EF9012", PASS);
        openReports(3, 3);

        // rows ravi, suresh (the caller, none today), meena
        assertEquals("ravi T1 2 1 1", userRow(0));
        // The caller gets a row even with no workflows today.
        assertEquals("suresh T3 0 0 0", userRow(1));
        assertEquals("meena T2 1 1 0", userRow(2));
        // The totals are the column sums of the rows: 2+0+1, 1+0+1 and 1+0+0.
        assertEquals("3 2 1", texts(R.id.totalTotal, R.id.totalAllowed, R.id.tottalBlocked));
        // The heading repeats the caller's own row, here suresh's zeros.
        assertEquals("0 0 0", texts(R.id.total_heading_txtview, R.id.allowed_heading_txtview, R.id.blocked_heading_txtview));
        assertEquals("Pune Terminal", text(reports, R.id.plant_name));
        Bitmap chart = draw(((ViewGroup) reports.findViewById(R.id.graphcontainer)).getChildAt(0));
        assertEquals(2, bars(chart, Color.rgb(0, 133, 66)));  // allowed: ravi, meena
        assertEquals(1, bars(chart, Color.rgb(237, 28, 36))); // blocked: ravi

        search("mh12", 1);
        Dialog details = tap(0, "MH12AB1234");
        assertEquals("ravi", text(details.getWindow().getDecorView(), R.id.inspectedBy));
        // The workflow failed its rule, so it was blocked, and the button offers the opposite
        // action.
        assertEquals("Block", text(details.getWindow().getDecorView(), R.id.actionTaken));
        Button action = (Button) details.findViewById(R.id.action);
        assertEquals("Allow", action.getText().toString());
        ((EditText) details.findViewById(R.id.inspectionComment)).setText("Valve replaced, checked again");
        action.performClick();
        waitForDialogText(main.getString(R.string.allow_workflow_submitted));
        // The server records the new action, the typed comment and the signed-in T3 user as the
        // one who acted.
        assertEquals("Allow", server.workflow(blocked).action);
        assertEquals("Valve replaced, checked again", server.workflow(blocked).comment);
        assertEquals("suresh", server.workflow(blocked).actedBy);
    }

    @Test
    public void theHeadingIsTheCallersOwnRowAndTheTotalsSumAllRowsAfterARefresh() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        createWorkflow("ravi", "MH07HT5949", PASS);
        createWorkflow("ravi", "MH12AB1234", FAIL);
        createWorkflow("meena", "MH04EF9012", FAIL);
        createWorkflow("amit", "MH14CD5678", PASS); // another plant
        // amit's workflow belongs to another plant, so it adds neither a user row nor a list
        // entry. That leaves two rows, ravi and meena, and three workflows; the totals 3 1 2 are
        // ravi's 2 1 1 plus meena's 1 0 1.
        openReports(2, 3);
        assertEquals("2 1 1", texts(R.id.total_heading_txtview, R.id.allowed_heading_txtview, R.id.blocked_heading_txtview));
        assertEquals("3 1 2", texts(R.id.totalTotal, R.id.totalAllowed, R.id.tottalBlocked));

        createWorkflow("suresh", "GJ05GH3456", PASS);
        // The refresh reloads in the background. The wait ends once the total leaves 3; after that
        // suresh's new row and the 4 2 2 totals are checked, while ravi's heading stays 2 1 1.
        reports.findViewById(R.id.fab).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !text(reports, R.id.totalTotal).equals("3");
            }
        });
        assertEquals(3, ((ViewGroup) reports.findViewById(R.id.otherusercontainer)).getChildCount());
        assertEquals("4 2 2", texts(R.id.totalTotal, R.id.totalAllowed, R.id.tottalBlocked));
        assertEquals("2 1 1", texts(R.id.total_heading_txtview, R.id.allowed_heading_txtview, R.id.blocked_heading_txtview));
    }

    @Test
    public void theSearchKeepsTheVehiclesHoldingItsTextInAnyCaseAlsoAfterARefresh() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        createWorkflow("ravi", "MH12AB1234", PASS);
        createWorkflow("ravi", "MH14CD5678", PASS);
        createWorkflow("meena", "GJ05GH3456", PASS);
        openReports(2, 3);
        // The filter matches any part of the vehicle id regardless of case: mh1 keeps MH12AB1234
        // and MH14CD5678, cD56 keeps only MH14CD5678, an empty query keeps all three and xx keeps
        // none.
        search("mh1", 2);
        search("cD56", 1);
        assertEquals("MH14CD5678", ((WORKFLOW) recent.getAdapter().getItem(0)).vechicleID);
        search("", 3);
        search("xx", 0);
        search("MH1", 2);

        createWorkflow("meena", "MH12AB1234", FAIL);
        // After the refresh the query MH1 still applies. The new MH12AB1234 workflow joins the two
        // earlier matches for a count of 3, while GJ05GH3456 stays out.
        reports.findViewById(R.id.fab).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recent.getAdapter().getCount() != 2;
            }
        });
        assertEquals(3, recent.getAdapter().getCount());
    }

    @Test
    public void onlyAT3UserMayActOnAWorkflowOthersSeeItReadOnly() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        createWorkflow("meena", "MH07HT5949", PASS);
        openReports(2, 1);
        for (String level : new String[] {"T1", "T2", "T3"}) {
            // The level is changed directly between taps, so each dialog is built for a different
            // level within one signed-in session.
            ServerSession.LOGGED_IN_LEVEL = level;
            final Dialog details = tap(0, "MH07HT5949");
            int shown = level.equals("T3") ? View.VISIBLE : View.GONE;
            assertEquals(level, shown, details.findViewById(R.id.action).getVisibility());
            assertEquals(level, shown, details.findViewById(R.id.inspectionComment).getVisibility());
            assertEquals("Block", ((Button) details.findViewById(R.id.action)).getText().toString());
            details.findViewById(R.id.back).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !details.isShowing();
                }
            });
        }
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnVehicleAndATapBringsTheDetailsOnce() throws Exception {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        createWorkflow("ravi", "MH12AB1234", PASS);
        createWorkflow("ravi", "KA09EX0001", PASS); // an ex-plant vehicle, typed in: not in the list
        openReports(1, 2);
        // The wait lets vechicle_map gain MH12AB1234 before its row is built, so the description
        // check below has data to show.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getDataStore().vechicle_map.containsKey("MH12AB1234");
            }
        });
        // The two workflows may come in either order, so the index of MH12AB1234 is looked up.
        int listed = ((WORKFLOW) recent.getAdapter().getItem(0)).vechicleID.equals("MH12AB1234") ? 0 : 1;
        View row = recent.getAdapter().getView(listed, null, recent);
        assertEquals("Tanker 12KL - Deccan Carriers", text(row, R.id.vehicledesc));
        // The MH12AB1234 row is passed back as the convertView for the other workflow, whose
        // vehicle is not in the map. The description must then be emptied, not left over from the
        // first vehicle.
        assertEquals("", text(recent.getAdapter().getView(1 - listed, row, recent), R.id.vehicledesc));

        final ReportsFragment screen = (ReportsFragment) screen();
        final int[] details = {0};
        // The wrapper counts WORKFLOW_DETAILS events and passes each on to the screen. The dialog
        // still appears, and the test sees how often the details arrived.
        app().getCommunicator().registerListener(ReportsFragment.class, new EventListener() {
            @Override
            public void onEventReceived(Event e) {
                if (e.typeOfEvent == Event.TYPE.WORKFLOW_DETAILS)
                    details[0]++;
                screen.onEventReceived(e);
            }
        });
        tap(listed, "MH12AB1234");
        idle(500);
        assertEquals(1, details[0]);
    }

    /** Settings' Reports button; waits for the user rows and the recent workflows. */
    void openReports(final int userRows, final int workflows) {
        openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitForScreen(SettingsFragment.class).getView().findViewById(R.id.reportsButton).performClick();
        reports = waitForScreen(ReportsFragment.class).getView();
        recent = (ListView) reports.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) reports.findViewById(R.id.otherusercontainer)).getChildCount() == userRows
                        && recent.getAdapter().getCount() == workflows;
            }
        });
    }

    void search(String text, int expected) {
        ((SearchView) reports.findViewById(R.id.searchView)).setQuery(text, false);
        assertEquals(text, expected, recent.getAdapter().getCount());
    }

    /** Taps a row of the recent workflows and returns the details dialog. */
    Dialog tap(final int position, String vehicleId) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row at that position must be laid out, and its holder must hold the
                // adapter's item for that position, so the click never lands on a row still
                // showing another workflow.
                return recent.getChildCount() > position && ((WorkflowAdapter.ViewHolder) recent
                        .getChildAt(position).getTag()).workflow == recent.getAdapter().getItem(position);
            }
        });
        recent.performItemClick(recent.getChildAt(position), position, position);
        // Waiting for the vehicle id in a dialog before taking the latest dialog ties the returned
        // dialog to this tap.
        waitForDialogText(vehicleId);
        return ShadowDialog.getLatestDialog();
    }

    String userRow(int index) {
        View row = ((ViewGroup) reports.findViewById(R.id.otherusercontainer)).getChildAt(index);
        return text(row, R.id.report_user_item) + " " + text(row, R.id.report_level_item) + " "
                + text(row, R.id.report_total_item) + " " + text(row, R.id.report_allowed_item) + " "
                + text(row, R.id.report_blocked_item);
    }

    String texts(int total, int allowed, int blocked) {
        return text(reports, total) + " " + text(reports, allowed) + " " + text(reports, blocked);
    }

    static Bitmap draw(View view) {
        // A fixed 600 by 300 measure and layout gives the chart a size to draw at, matching the
        // bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 300);
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bars of that colour: its separate runs in a row just above the lowest row holding it. */
    static int bars(Bitmap bitmap, int color) {
        // After this scan, lowest is the greatest y that holds the colour, since later rows
        // overwrite earlier ones.
        int lowest = -1;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    lowest = y;
        int runs = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            if (bitmap.getPixel(x, lowest - 1) == color && (x == 0 || bitmap.getPixel(x - 1, lowest - 1) != color))
                runs++;
        return runs;
    }
}
