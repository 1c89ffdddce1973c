package com.telnenex.estl.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.telnenex.estl.R;
import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.EventListener;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.DataStore;

/**
 * A screen of MainActivity. It is registered on the bus under its own class when it is attached,
 * before its view is made; MainActivity hands it the event that opened it through setEvent.
 */
public class BaseFragment extends Fragment implements EventListener {

	protected ViewGroup parentLayout;
	protected DataStore mDataStore;
	protected Communicator mCommunicator;
	protected Activity mActivity;
	protected Handler handler = new Handler();
	protected ProgressDialog pd;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mDataStore = WorkFlowApplication.getInstance().getDataStore();
		mCommunicator = WorkFlowApplication.getInstance().getCommunicator();
		mCommunicator.registerListener(getClass(), this);
	}

	/**
	 * The event that opened this screen, given once its view exists.
	 */
	public void setEvent(Event event) {
	}

	@Override
	public void onEventReceived(Event event) {
	}

	public void showViewWithAnimation(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right));
	}
}
