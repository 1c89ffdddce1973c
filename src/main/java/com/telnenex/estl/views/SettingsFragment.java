/*
 * Builds the settings screen: it shows the logged-in user, level and plant, and lists stored
 * notifications in a two-line list. The back, reports and sync buttons start navigation or a
 * download, and sign-out opens the login screen. Screen changes go out as Event objects through
 * mCommunicator, and display data comes from mDataStore and static ServerSession fields. onResume
 * reads its labels through parentLayout, which only onCreateView sets, so the view must be created
 * first. setEvent keeps a vehicle id taken from history events.
 */
package com.telnenex.estl.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.LoginActivity;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.model.dao.Group;
import com.telnenex.estl.model.dao.ServerSession;
import com.telnenex.estl.model.dao.sharedPreference.SFAccessor;

import org.json.simple.JSONObject;

public class SettingsFragment extends BaseFragment {

    FloatingActionButton fab;
    ListView notificationsListView;
    Button signoutButton;
    Button synchButton;
    Button reportsButton;
    String workFlowID, vechicleID;
    SparseArray<Group> groups = new SparseArray<Group>();


    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_settings, container, false);
        // Kept so onResume can find the account labels again without the inflater.
        parentLayout = (ViewGroup) rootView;
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // back button returns to the vehicle list
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event event = new Event(Event.TYPE.VEHICLE_LIST_FRAGMENT, MainActivity.class, true);
                mCommunicator.fireEvent(event);
            }
        });
        TextView accountName = (TextView) rootView.findViewById(R.id.accountname);
        accountName.setText(mDataStore.serverSession.LOGGED_IN_USER);

        TextView level = (TextView) rootView.findViewById(R.id.level);
        level.setText(ServerSession.LOGGED_IN_LEVEL);

        TextView plantName = (TextView) rootView.findViewById(R.id.plantname);
        plantName.setText(ServerSession.LOGGED_IN_PLANT);

        notificationsListView = (ListView) rootView.findViewById(R.id.notificationsListView);

        signoutButton = (Button) rootView.findViewById(R.id.signoutButton);
        signoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out clears the user name in the live session and under the persisted
                // LOGGED_IN_USER key before LoginActivity opens.
                mDataStore.serverSession.LOGGED_IN_USER = "";
                SFAccessor.getInstance().putValue("LOGGED_IN_USER", "");
                Intent intent = new Intent(SettingsFragment.this.getActivity(), LoginActivity.class);
                SettingsFragment.this.startActivity(intent);
            }
        });
        synchButton = (Button) rootView.findViewById(R.id.synchButton);
        synchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor call is the whole action; the created object is not kept.
                new DownloaderView(getActivity(), MainActivity.class);
            }
        });

        reportsButton = (Button) rootView.findViewById(R.id.reportsButton);
        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Event event = new Event(Event.TYPE.REPORTS_FRAGMENT, MainActivity.class, true);
                mCommunicator.fireEvent(event);
            }
        });

        // Fired on every view creation to tell MainActivity that the settings screen is now
        // showing.
        Event event = new Event(Event.TYPE.SETTINGS_FRAGMENT, MainActivity.class, true);
        mCommunicator.fireEvent(event);

        // A null or empty notification array leaves the list with no adapter, so nothing is drawn.
        if (mDataStore.notificationArray != null && mDataStore.notificationArray.size() > 0) {

            // Declared final so the anonymous adapter's getView can index the same array.
            final String[] items = new String[mDataStore.notificationArray.size()];

            // each row holds "message```datetime", split again in the adapter
            for (int i = 0; i < mDataStore.notificationArray.size(); i ++) {
                JSONObject notificationObject = (JSONObject) mDataStore.notificationArray.get(i);

                // A notification missing either key makes get return null, and toString then
                // throws a NullPointerException. Message "Truck late" with DateTime "10:30" is
                // stored as "Truck late```10:30".
                items[i] = notificationObject.get("Message").toString()
                        + "```"
                        + notificationObject.get("DateTime").toString();
            }

            // simple_list_item_2 supplies both text1 and text2. The base adapter fills text1 with
            // the whole joined row, and getView overwrites it.
            ArrayAdapter<String> rowArrayAdapter = new ArrayAdapter<String>(
                    this.getContext(), android.R.layout.simple_list_item_2,
                    android.R.id.text1, items  ) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The superclass reuses convertView when given one and fills text1, so only
                    // the split texts below need setting.
                    View view = super.getView(position, convertView, parent);
                    TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                    TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                    // Splits each row back into message and date at its last ``` separator, so
                    // a message holding ``` stays whole and an empty date gives "".
                    String[] parts = items[position].split("```(?=[^`]*$)", -1);
                    // For "a```b```10:30" the lookahead matches only the last separator, giving
                    // "a```b" and "10:30".
                    text1.setText(parts[0]);
                    text2.setText(parts[1]);
                    return view;
                }
            };
            notificationsListView.setAdapter(rowArrayAdapter);
        }

        return rootView;
    }

    @Override
    public void setEvent(Event e) {
        // Only a non-null HISTORY_FRAGMENT event is used; all other types are ignored. array[0]
        // must be a String, or the cast throws.
        if(e != null && e.typeOfEvent == Event.TYPE.HISTORY_FRAGMENT) {
            vechicleID = (String) e.array[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the same three values as onCreateView, so labels changed while the fragment was
        // paused are shown again.
        TextView accountName = (TextView) parentLayout.findViewById(R.id.accountname);
        accountName.setText(mDataStore.serverSession.LOGGED_IN_USER);

        TextView level = (TextView) parentLayout.findViewById(R.id.level);
        level.setText(ServerSession.LOGGED_IN_LEVEL);

        TextView plantName = (TextView) parentLayout.findViewById(R.id.plantname);
        plantName.setText(ServerSession.LOGGED_IN_PLANT);

    }

    @Override
    public void onEventReceived(Event e) {
        // Adds nothing beyond BaseFragment's handling.
        super.onEventReceived(e);
    }
}
