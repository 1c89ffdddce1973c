/*
 * Checks that the workflow list reached from MainActivity's menu shows the workflows of the
 * database the app seeds itself, and that tapping a row opens WorkflowActivity with that
 * workflow's details. FreshProcess resets the data preference before the app starts. The test then
 * waits for the list to fill and opens two rows through open, which clicks a row and builds the
 * activity from the intent the click started.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.controllers.WorkflowActivity;
import com.telnenex.estl.model.dao.WORKFLOW;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.views.WorkFlowListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The menu's workflow list shows the local database's workflows. CONFIG.DATA_PREF starts
 * as DUMMY_DATA in a new process, but the first DataStore of this test JVM has already turned it
 * to CACHE_FIRST; this Application puts it back first, so the app seeds its fresh database through
 * its own start-up path.
 */
@Config(application = LocalWorkflowsTest.FreshProcess.class)
public class LocalWorkflowsTest extends ScreenTest {

    public static class FreshProcess extends WorkFlowApplication {
        @Override
        public void onCreate() {
            CONFIG.DATA_PREF = CONFIG.DATA_LEVEL.DUMMY_DATA;
            super.onCreate();
        }
    }

    @Test
    public void theMenuListsTheLocalWorkflowsAndATapOpensOne() {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        openMain();
        shadowOf(main).clickMenuItem(R.id.action_workflows);
        final ListView list = (ListView) waitForScreen(WorkFlowListFragment.class).getView().findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter fills after the screen appears, so the test polls until all 12
                // seeded workflows are listed rather than checking at once.
                return list.getAdapter().getCount() == 12;
            }
        });
        // Row 2, the third, holds workflow 3; the details screen opened from it must show the same
        // id.
        assertEquals("3", ((WORKFLOW) list.getAdapter().getItem(2)).workflowID);
        WorkflowActivity details = open(list, 2);
        assertEquals("3", text(details.getWindow().getDecorView(), R.id.workflowidtextview));
        assertEquals("KA03HT4745", text(details.getWindow().getDecorView(), R.id.vechicleidtextview));
        assertEquals("Mitsubushi 30000", text(details.getWindow().getDecorView(), R.id.vechicledesctextview));
        assertEquals("PENDING", text(details.getWindow().getDecorView(), R.id.vechiclestatustextview));
        assertEquals("ONE DAY BEFORE",
                ((Spinner) details.findViewById(R.id.notification_spinner)).getSelectedItem().toString());
        ViewGroup histories = (ViewGroup) details.findViewById(R.id.selectHistoryDetailsContainer);
        // Workflow 3 has two history entries, each a child row of the container in order.
        assertEquals(2, histories.getChildCount());
        assertEquals("Vikram", text(histories.getChildAt(0), R.id.usernametxtView));
        assertEquals("Rule 2F Not matching", text(histories.getChildAt(1), R.id.commenttxtView));

        // A second open, of row 3, checks that the details follow the tapped row and not the first
        // one opened.
        assertEquals("Ashok Leyland 30000", text(open(list, 3).getWindow().getDecorView(), R.id.vechicledesctextview));
    }

    private WorkflowActivity open(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row); // as scrolled to
        // getNextStartedActivity hands back the intent the click asked to start; building
        // WorkflowActivity from that intent gives it the extras the app put there.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkflowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WorkflowActivity.class, intent).setup().get();
    }
}
