/*
 * Tests the sign-in screen with a right password, a wrong one, no network, and a user already
 * stored in SFAccessor. signIn fills the two fields of a fresh LoginActivity and clicks the
 * button. Each test then checks the next started activity, the dialogs shown and the stored
 * LOGGED_IN_USER values.
 */
package com.telnenex.estl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SignInTest extends AppTest {

    /**
     * Returns as soon as the click is made, so callers wait for the outcome themselves with
     * waitForStarted or waitForDialogText.
     */
    private LoginActivity signIn(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.logIn)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.email_sign_in_button).performClick();
        return activity;
    }

    /** A finger's tap, which a disabled button doesn't take. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // performClick would run the listener even on a disabled button, so a down and an up at
        // one point go through the view's touch handling instead.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void rightPasswordOpensTheMainScreenAndStoresTheUser() {
        LoginActivity activity = signIn("ravi", "ravi123");
        tap(activity.findViewById(R.id.email_sign_in_button)); // a second tap while signing in
        assertEquals(MainActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
        idle(500);
        // The second tap was ignored, so there is exactly one start and one dialog, and that
        // dialog is already closed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ravi", SFAccessor.getInstance().getValue("LOGGED_IN_USER"));
        assertEquals("T1", SFAccessor.getInstance().getValue("LOGGED_IN_USER_LEVEL"));
        assertEquals("Pune Terminal", SFAccessor.getInstance().getValue("LOGGED_IN_USER_PLANT"));
        assertEquals("9", SFAccessor.getInstance().getValue("LOGGED_IN_USER_ACCOUNT"));
    }

    @Test
    public void wrongPasswordOrNoNetworkShowTheirDialogs() {
        LoginActivity activity = signIn("ravi", "wrong");
        waitForDialogText(activity.getString(R.string.action_sign_in_failed));
        assertEquals("", SFAccessor.getInstance().getValue("LOGGED_IN_USER"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The right password with the network off gives the internet-required dialog. Its text is
        // read from the first activity's resources, which the second one shares.
        setOnline(false);
        signIn("ravi", "ravi123");
        waitForDialogText(activity.getString(R.string.first_time_internet_reqd));
        assertEquals("", SFAccessor.getInstance().getValue("LOGGED_IN_USER"));
    }

    @Test
    public void storedUserDownloadsOnANewDayOnlyThenGoesStraightIn() {
        SFAccessor.getInstance().putValue("LOGGED_IN_USER", "ravi");
        // The last sign-in day is in the past. Setup alone, with no click, shows a ProgressDialog
        // and moves LAST_LOGIN_DATE to today in the same yyyy/MM/dd form.
        SFAccessor.getInstance().putValue("LAST_LOGIN_DATE", "2000/01/01");
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        String today = new SimpleDateFormat("yyyy/MM/dd").format(Calendar.getInstance().getTime());
        assertEquals(today, SFAccessor.getInstance().getValue("LAST_LOGIN_DATE"));

        // Clearing the dialog record lets the final null check prove that a same-day launch shows
        // no dialog.
        ShadowDialog.reset();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
