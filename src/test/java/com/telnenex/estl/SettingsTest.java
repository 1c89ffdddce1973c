/*
 * Drives one signed-in, online session through the settings screen, opened from the main
 * activity's menu. It checks the account fields and a notification list with no adapter, then the
 * rows built after synch, then the reports, fab and sign-out buttons in turn. Settings is reopened
 * from the menu before each step, because each button leaves it for another screen.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.views.ReportsFragment;
import com.telnenex.estl.views.SettingsFragment;
import com.telnenex.estl.views.VehicleListFragment;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen and its buttons. */
public class SettingsTest extends ScreenTest {

    @Test
    public void settingsShowTheAccountAndNotificationsAndTheirButtonsWork() {
        signedIn("ravi", "T1", "Pune Terminal", "9");
        setOnline(true);
        openMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        View settings = waitForScreen(SettingsFragment.class).getView();
        assertEquals("ravi", text(settings, R.id.accountname));
        assertEquals("T1", text(settings, R.id.level));
        assertEquals("Pune Terminal", text(settings, R.id.plantname));
        // Before synch the list gets no adapter at all, not an empty one.
        assertNull(((ListView) settings.findViewById(R.id.notificationsListView)).getAdapter());

        synch();
        // a notification with no date, whose message holds the rows' ``` separator
        JSONObject first = (JSONObject) app().getDataStore().notificationArray.get(0);
        first.put("Message", "Mark seals ```OK``` or ```NOT OK```");
        first.put("DateTime", "");
        // The notification is edited in place in the data store, and reopening settings must show
        // the edit, so the list is built from that array each time the screen opens.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = waitForScreen(SettingsFragment.class).getView();
        ListView list = (ListView) settings.findViewById(R.id.notificationsListView);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Vehicle MH14CD5678 is blocked until the driver's DDT is renewed.", text(row, android.R.id.text1));
        assertEquals("2024-06-03 14:30:00", text(row, android.R.id.text2));
        // Row 0 is array element 0. Its message must come back whole, ``` marks included, and the
        // empty date must show as empty text. The count of 3 shows the message was not split into
        // extra rows.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Mark seals ```OK``` or ```NOT OK```", text(row, android.R.id.text1));
        assertEquals("", text(row, android.R.id.text2));

        settings.findViewById(R.id.reportsButton).performClick();
        waitForScreen(ReportsFragment.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitForScreen(SettingsFragment.class).getView().findViewById(R.id.fab).performClick();
        waitForScreen(VehicleListFragment.class);

        shadowOf(main).clickMenuItem(R.id.action_settings);
        waitForScreen(SettingsFragment.class).getView().findViewById(R.id.signoutButton).performClick();
        assertEquals("", SFAccessor.getInstance().getValue("LOGGED_IN_USER"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent that sign-out started, so any extras it
        // carries reach it, and its user field must start empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", text(login.getWindow().getDecorView(), R.id.logIn));
        idle(500);
        assertNull("no stored user: the sign-in screen stays", shadowOf(login).getNextStartedActivity());
    }
}
