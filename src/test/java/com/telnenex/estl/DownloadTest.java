/*
 * Drives the data download from two starts: LoginActivity with a user already stored, and the
 * synch button in MainActivity's settings, first offline and then online. downloadDialog picks the
 * determinate progress dialog out of every dialog shown so far, and waitForDownloadClosed waits
 * until that dialog has appeared and been dismissed. After that the tests read the progress, the
 * data store's rule, vehicle and notification maps, and the screen or list that follows.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.RULE;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

public class DownloadTest extends AppTest {

    /** The download's progress dialog: the one with a bar, not a spinner. */
    static ProgressDialog downloadDialog() {
        // Every shown dialog is scanned and the last determinate one is kept, so with several the
        // newest wins; the result is null when none has been shown.
        ProgressDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && !((ProgressDialog) dialog).isIndeterminate())
                found = (ProgressDialog) dialog;
        return found;
    }

    static void waitForDownloadClosed() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check counts a dialog that has not appeared yet as not closed, so the
                // wait cannot end before the download has started.
                return downloadDialog() != null && !downloadDialog().isShowing();
            }
        });
    }

    @Test
    public void dailyDownloadBringsRulesVehiclesAndNotificationsThenOpensTheMainScreen() {
        SFAccessor.getInstance().putValue("LOGGED_IN_USER", "ravi");
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitForDownloadClosed();

        assertEquals(100, downloadDialog().getProgress());
        DataStore dataStore = app().getDataStore();
        // Rule lists are keyed by group and type joined with '&': "BULK&Contract" holds 6 rules
        // and "PACKED&Spot" 4, with six keys in all.
        List<RULE> rules = dataStore.rule_map.get("BULK&Contract");
        assertEquals(6, rules.size());
        assertEquals("MC", rules.get(0).ruleType);
        assertEquals(4, dataStore.rule_map.get("PACKED&Spot").size());
        assertEquals(6, dataStore.rule_map.size());
        // Vehicles are keyed by their registration id.
        assertEquals("Tanker 12KL - Deccan Carriers", dataStore.vechicle_map.get("MH12AB1234").details);
        assertEquals(3, dataStore.notificationArray.size());

        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void offlineTheDownloadClosesAndTheAppGoesOnThenSynchOnlineLoadsTheVehicles() {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(false);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, MainActivity first shows the notice that the first start needs the internet.
        waitForDialogText(activity.getString(R.string.first_time_internet_reqd));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        activity.findViewById(R.id.synchButton).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The same progress dialog reports offline mode before it closes.
                return textOf(downloadDialog()).contains("offline mode");
            }
        });
        waitForDownloadClosed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.find_vehicle) != null;
            }
        });

        setOnline(true);
        // Without the reset, the closed dialog of the offline synch would already satisfy
        // waitForDownloadClosed, and the online download would not be waited for.
        ShadowDialog.reset();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        activity.findViewById(R.id.synchButton).performClick();
        waitForDownloadClosed();
        assertEquals(100, downloadDialog().getProgress());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.listView);
                // The online synch fills the vehicle list with seven rows.
                return list != null && list.getAdapter().getCount() == 7;
            }
        });
    }
}
