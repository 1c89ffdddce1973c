/*
 * Login screen that signs a user in through DataStore and moves to MainActivity. It registers
 * itself on the shared Communicator under its own class, so answers and notices sent to that class
 * come back through onEventReceived. On start it restores the last session fields from shared
 * preferences. With a remembered user it either shows the daily downloader or fires
 * DOWNLOAD_DIALOG_DISMISSED to itself, which closes this screen and opens MainActivity.
 */
package com.telnenex.estl.controllers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.EventListener;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.ACCOUNT;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;
import com.telnenex.estl.reference.InternetChecker;
import com.telnenex.estl.views.DownloaderView;
import com.telnenex.estl.views.adapters.ShowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginActivity extends AppCompatActivity implements EventListener {

    // UI references.
    AutoCompleteTextView logIn;
    EditText passwordEditText;
    Button email_sign_in_button;
    DataStore mDataStore;
    Communicator mCommunicator;
    AppCompatSpinner type_spinner;
    protected Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar abar = getSupportActionBar();
        if (abar != null)
            abar.hide();
        // Registering replaces any earlier listener for LoginActivity.class, so only the newest
        // instance of this screen gets its events.
        mCommunicator = WorkFlowApplication.getInstance().getCommunicator();
        mCommunicator.registerListener(LoginActivity.class, this);
        mDataStore = WorkFlowApplication.getInstance().getDataStore();
        logIn = (AutoCompleteTextView) findViewById(R.id.logIn);

        passwordEditText = (EditText) findViewById(R.id.password);

        email_sign_in_button = (Button) findViewById(R.id.email_sign_in_button);
        email_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(logIn.getWindowToken(), 0);
                if (InternetChecker.getInstance().isNetworkConnected()) {
                    // One sign-in at a time: the button is enabled again when its answer comes.
                    email_sign_in_button.setEnabled(false);
                    // The progress dialog is created before logIn is called, so pd is already set
                    // when LOG_IN_RESPONSE arrives and dismisses it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pd = new ProgressDialog(LoginActivity.this);
                            pd.setMessage("Authenticating user ...");
                            pd.show();
                            // Passes this class with the typed credentials; the answer is handled
                            // in onEventReceived.
                            mDataStore.logIn(LoginActivity.class, logIn.getText().toString(), passwordEditText.getText().toString());
                        }
                    }, 100);
                } else
                    ShowDialog.showDialog(LoginActivity.this, R.string.first_time_internet_reqd, ShowDialog.TYPE.WARNING);

            }
        });
        // Restores the saved user, level, plant and edit permission into the session before any
        // sign-in.
        mDataStore.serverSession.LOGGED_IN_USER = SFAccessor.getInstance().getValue("LOGGED_IN_USER");
        mDataStore.serverSession.LOGGED_IN_LEVEL = SFAccessor.getInstance().getValue("LOGGED_IN_USER_LEVEL");
        mDataStore.serverSession.LOGGED_IN_PLANT = SFAccessor.getInstance().getValue("LOGGED_IN_USER_PLANT");
        mDataStore.serverSession.LOGGED_IN_EDITABLE_PERMISSION = SFAccessor.getInstance().getBooleanValue("LOGGED_IN_USER_EDITABLE_PERMISSION");

        try {
            // The version name is included in error reports by CustomExceptionHandler; if it can't
            // be read, the old value stays.
            ACCOUNT.version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        logIn.setText(mDataStore.serverSession.LOGGED_IN_USER);

        try {
            // No saved user means staying on this screen; a null value would throw here and only
            // be printed by the catch below.
            if (mDataStore.serverSession.LOGGED_IN_USER.equals(""))
                return;
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd");
            // Zero-padded year/month/day text, so it changes once per calendar day and plain
            // string comparison works.
            String strDate = dayFormat.format(Calendar.getInstance().getTime());

            // Show the downloader once per day, otherwise go straight to the main screen
            if (!strDate.equals(SFAccessor.getInstance().getValue("LAST_LOGIN_DATE")))
            {
                new DownloaderView(this, LoginActivity.class);
                // The date is stored as soon as the downloader is shown, so a second launch on the
                // same day skips it.
                SFAccessor.getInstance().putValue("LAST_LOGIN_DATE", strDate);
            } else {
                // Marked as a UI event, so the bus delivers it on the main thread, where
                // onEventReceived may touch views.
                Event evt = new Event(Event.TYPE.DOWNLOAD_DIALOG_DISMISSED, LoginActivity.class, true);
                mCommunicator.fireEvent(evt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only while a sign-in is in progress; null otherwise.
     */
    ProgressDialog pd;

    @Override
    public void onEventReceived(Event e) {
        if (e.typeOfEvent == Event.TYPE.LOG_IN_RESPONSE) {
            pd.dismiss();
            pd = null;
            email_sign_in_button.setEnabled(true);
            // An empty first payload value means the sign-in failed; anything else is treated as
            // success.
            if (e.array[0].toString().equals("")) {
                ShowDialog.showDialog(LoginActivity.this, R.string.action_sign_in_failed, ShowDialog.TYPE.FAILURE);
            } else {
                // This screen is not finished here, so it stays under MainActivity in the back
                // stack.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }
        } else if (e.typeOfEvent == Event.TYPE.NOT_CONNECTED_TO_INTERNET) {
            // This notice can come without a sign-in in progress, so the dialog may not exist.
            if (pd != null) {
                pd.dismiss();
                pd = null;
            }
            email_sign_in_button.setEnabled(true);
            ShowDialog.showDialog(LoginActivity.this, R.string.first_time_internet_reqd, ShowDialog.TYPE.WARNING);
        } else if (e.typeOfEvent == Event.TYPE.DOWNLOAD_DIALOG_DISMISSED) {
            // Finishing first keeps the login screen off the back stack behind MainActivity.
            finish();
            Intent gotoHome = new Intent(this, MainActivity.class);
            gotoHome.putExtra("load_internet", "load_internet");
            startActivity(gotoHome);
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }
}
