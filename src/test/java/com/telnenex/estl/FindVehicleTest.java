/*
 * Exercises the vehicle list. Typing filters it, and Find checks that a group, a type and a known
 * id are chosen. A details dialog then shows the driver, transporter and validity colours; a
 * blocked vehicle cannot proceed, and Proceed opens the checklist. Every test starts from
 * openTheVehicleList. find, waitForDetails and waitForChecklist are the steps the tests share,
 * while the base class's server and network switches lead into the error and offline paths.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenex.estl.views.RulesDisplayFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class FindVehicleTest extends ScreenTest {

    @Before
    public void openTheVehicleList() {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        openMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the seven vehicles and the six rule sets must be present before any test
                // acts.
                return list().getAdapter().getCount() == 7 && app().getDataStore().rule_map.size() == 6;
            }
        });
    }

    ListView list() {
        return (ListView) main.findViewById(R.id.listView);
    }

    /**
     * Types the id into the registration field and presses Find; an empty id exercises the
     * missing-id message.
     */
    void find(String vehicleId) {
        ((EditText) main.findViewById(R.id.regno)).setText(vehicleId);
        main.findViewById(R.id.find_vehicle).performClick();
    }

    AlertDialog waitForDetails(final String driver) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Matching the driver's name keeps a dialog left over from an earlier Find from
                // being taken for the new one.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.driver) != null
                        && driver.equals(((TextView) dialog.findViewById(R.id.driver)).getText().toString());
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void waitForChecklist(final int rules) {
        waitForScreen(RulesDisplayFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // list() looks the ListView up again on each call, so after the screen change it
                // counts the checklist's rows, whose adapter may still be unset at first.
                return list().getAdapter() != null && list().getAdapter().getCount() == rules;
            }
        });
    }

    @Test
    public void typedIdFiltersTheListAndFindShowsTheDetailsThenProceedOpensTheChecklist() {
        ((EditText) main.findViewById(R.id.regno)).setText("mh1");
        // The lowercase "mh1" leaves two of the seven rows, so the filter does not depend on case.
        assertEquals(2, list().getAdapter().getCount());

        main.findViewById(R.id.bulk).performClick();
        main.findViewById(R.id.contractRadioButton).performClick();
        find("MH12AB1234");
        AlertDialog details = waitForDetails("Sunil Jadhav");
        assertEquals("Deccan Carriers", ((TextView) details.findViewById(R.id.trp_name)).getText().toString());
        // For this vehicle the insurance validity shows in red and the permit validity in black.
        assertEquals(Color.RED, ((TextView) details.findViewById(R.id.veh_insurance_validity)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) details.findViewById(R.id.permit_validity)).getCurrentTextColor());
        assertTrue(details.findViewById(R.id.proceed).isEnabled());

        details.findViewById(R.id.proceed).performClick();
        waitForChecklist(6);
        // Proceed leaves the chosen type in the static vehicle_type, and the checklist holds the
        // six BULK/Contract rules.
        assertEquals("Contract", RulesDisplayFragment.vehicle_type);
    }

    @Test
    public void findChecksGroupTypeAndIdAndABlockedVehicleCannotProceed() {
        // Find reports the first missing choice in turn: the group, then the type, then an empty
        // id, then an id not in the list; each following step supplies what the one before lacked.
        find("MH12AB1234");
        waitForDialogText(main.getString(R.string.select_group));
        main.findViewById(R.id.pact).performClick();
        find("MH12AB1234");
        waitForDialogText(main.getString(R.string.select_type));
        main.findViewById(R.id.contractRadioButton).performClick();
        find("");
        waitForDialogText(main.getString(R.string.select_vehicleId));
        find("XX00ZZ0000");
        waitForDialogText(main.getString(R.string.select_proper_vehicleId));

        find("MH14CD5678");
        AlertDialog details = waitForDetails("Vijay Shinde");
        // A blocked vehicle's dialog is titled as blocked with Proceed disabled; Back closes it so
        // the next Find can run.
        assertEquals("Vehicle Blocked", ((TextView) details.findViewById(R.id.blocktitle)).getText().toString());
        assertFalse(details.findViewById(R.id.proceed).isEnabled());
        details.findViewById(R.id.back).performClick();

        find("MH04EF9012");
        details = waitForDetails("Anil Pawar");
        // A warning is shown, but Proceed stays enabled.
        assertEquals("Warning:", ((TextView) details.findViewById(R.id.blocktitle)).getText().toString());
        assertTrue(details.findViewById(R.id.proceed).isEnabled());
    }

    @Test
    public void findCanBePressedAgainWhenNoDetailsCome() {
        main.findViewById(R.id.bulk).performClick();
        main.findViewById(R.id.contractRadioButton).performClick();
        // Online but with no answer from the server, Find reports the details error and must stay
        // enabled for another try.
        setServerReachable(false);
        find("MH12AB1234");
        waitForDialogText(main.getString(R.string.vehicle_details_error));
        assertTrue(main.findViewById(R.id.find_vehicle).isEnabled());

        // offline before any rules are at hand: they are loaded, and Find is pressed again
        setOnline(false);
        // With the rules cleared, this Find loads them again, and the second press then reaches
        // the checklist.
        app().getDataStore().rule_map.clear();
        find("MH12AB1234");
        waitForDialogText(main.getString(R.string.not_connected_to_internet));
        assertTrue(main.findViewById(R.id.find_vehicle).isEnabled());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app().getDataStore().rule_map.size() == 6;
            }
        });
        find("MH12AB1234");
        waitForChecklist(6);
    }

    @Test
    public void offlineFindGoesStraightToTheChecklist() {
        main.findViewById(R.id.pact).performClick();
        main.findViewById(R.id.spotRadioButton).performClick();
        setOnline(false);
        find("GJ05GH3456");
        waitForDialogText(main.getString(R.string.not_connected_to_internet));
        // Offline no details are fetched: after the notice the checklist opens directly, with four
        // rules for this group and type.
        waitForChecklist(4);
    }
}
