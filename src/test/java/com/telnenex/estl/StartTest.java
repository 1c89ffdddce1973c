/*
 * Smoke tests that both activities come up through setup(). The sign-in screen must have its user
 * field, a password EditText and a sign-in Button, and MainActivity must put a VehicleListFragment
 * in its container.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.EditText;

import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.views.VehicleListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void signInScreenOpensWithItsFields() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.logIn));
        assertTrue(activity.findViewById(R.id.password) instanceof EditText);
        assertTrue(activity.findViewById(R.id.email_sign_in_button) instanceof Button);
    }

    @Test
    public void mainActivityOpensOnTheVehicleList() {
        // No user is stored in this test, yet MainActivity still opens on the vehicle list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VehicleListFragment);
    }
}
