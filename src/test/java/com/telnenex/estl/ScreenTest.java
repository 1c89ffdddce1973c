package com.telnenex.estl;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.web.WebAccessor;
import com.telnenex.estl.views.SettingsFragment;
import com.telnenex.estl.views.VehicleListFragment;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Helpers for the tests that work on MainActivity's screens. */
public abstract class ScreenTest extends AppTest {

    protected MainActivity main;

    protected MainActivity openMain() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until MainActivity shows a screen of that class with its view, and returns it. */
    protected <T extends Fragment> T waitForScreen(final Class<T> c) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return c.isInstance(screen()) && screen().getView() != null;
            }
        });
        return c.cast(screen());
    }

    /** Settings' Synch button: runs the download and waits until it is back on the vehicle list. */
    protected void synch() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitForScreen(SettingsFragment.class).getView().findViewById(R.id.synchButton).performClick();
        waitForScreen(VehicleListFragment.class);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Test setup only: a workflow stored on the server through the app's web accessor, with rules
     * as the checklist screen sends them ("ruleId|status|comment|images|@#..."); returns its id.
     */
    protected static String createWorkflow(String user, String vehicleId, String rules) throws Exception {
        String answer = WebAccessor.getNewInstance().getService("CreateWorkFlowNew, workflowid, username,"
                + " vehicleId, group, rules, latitude, longitude, vehicletype", "0", user, vehicleId, "BULK",
                URLEncoder.encode(rules, "UTF-8"), "", "", "Contract");
        return ((JSONObject) JSONValue.parse(answer)).get("workflowId").toString();
    }
}
