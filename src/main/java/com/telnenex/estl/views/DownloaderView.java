/*
 * Shows a progress dialog while it chains three downloads: rules, then vehicles, then
 * notifications, moving the bar to 25, 75 and 100. The constructor starts a background thread that
 * waits for connectivity and then asks the data store for rules. Each finished download arrives in
 * onEventReceived, which starts the next request. If the device stays offline, or the rules or
 * vehicle download fails, the dialog closes early. When the dialog closes, an event goes to the
 * caller class. Every event received here is also passed on to MainActivity.
 */
package com.telnenex.estl.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.channel.EventListener;
import com.telnenex.estl.controllers.MainActivity;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.reference.CONFIG;
import com.telnenex.estl.reference.InternetChecker;

import java.util.List;

public class DownloaderView implements EventListener
{

	Activity mActivity;
	Class callerClass;
	int total_retries = 4;

	DataStore mDataStore;
	Communicator mCommunicator;
	ProgressDialog progress;

	public DownloaderView(Activity act, Class callerClass)
	{
		mActivity = act;
		this.callerClass = callerClass;
		mCommunicator = WorkFlowApplication.getInstance().getCommunicator();
		// Registers under DownloaderView.class, the same class that is passed to each mDataStore
		// request below, before any request is made.
		mCommunicator.registerListener(DownloaderView.class, this);

		mDataStore = WorkFlowApplication.getInstance().getDataStore();

		progress = new ProgressDialog(mActivity);
		progress.setMessage("Downloading Data From Server :) ");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setIndeterminate(false);
		progress.setMax(100);
		progress.setProgress(0);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// The event goes to the class that opened the downloader, and it fires on every
				// dismissal: after success, after an error, or in offline mode.
				Event dialog_dismiss_event = new Event(Event.TYPE.DOWNLOAD_DIALOG_DISMISSED, callerClass, true);
				mCommunicator.fireEvent(dialog_dismiss_event);
			}
		});
		progress.show();

		// The connectivity waits and sleeps run off the UI thread, so every change to the dialog
		// text is posted through runOnUiThread, since Android views must be touched on the UI
		// thread.
		new Thread() {
			// the first check already counts as an attempt
			int counter = 1;

			public void run()
			{
				try
				{
					// With counter starting at 1 and total_retries at 4, staying offline means
					// checks at counter 1, 2 and 3 with three one-second sleeps, then one final
					// check below.
					while (counter < total_retries
							&& !InternetChecker.getInstance().isNetworkConnected())
					{
						counter++;
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								progress.setMessage("You are not connected to Internet...  ");
							}
						});
						Thread.sleep(1000);
					}
					if (!InternetChecker.getInstance().isNetworkConnected())
					{

						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run()
							{
								progress.setMessage("You are not connected to Internet... \n You will be in offline mode...");
							}
						});
						Thread.sleep(2000);
						closeDialog();
						// offline mode: nothing is downloaded
						return;
					}

					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run()
						{
							progress.setMessage("Downloading Rule Details ... ");
						}
					});
					Thread.sleep(200);
					// Only the rules request starts here; the vehicle and notification requests
					// start from onEventReceived as each earlier step reports back.
					mDataStore.loadRules(DownloaderView.class);

				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread that builds
	 * this object.
	 */
	Handler handler = new Handler();

	@Override
	public void onEventReceived(final Event event)
	{

		if (event.typeOfEvent == Event.TYPE.RULES_LOADED)
		{
			progress.setMessage("Rules Downloaded ... ");
			progress.setProgress(25);
			// The empty last argument is passed as is; the vehicle result comes back as
			// VEHICLES_LIST_SUCCESS or VEHICLES_LIST_FAILURE.
			mDataStore.getAllVehicles(CONFIG.DATA_LEVEL.INTERNET_FIRST,
					DownloaderView.class, "");
			progress.setMessage("Downloading Vehicle Details ... ");

		} else if (event.typeOfEvent == Event.TYPE.RULES_LOAD_ERROR)
		{
			progress.setMessage("Rules Download Error ... Aborting ... Synch from Internet ");
			closeDialog();
		} else if (event.typeOfEvent == Event.TYPE.VEHICLES_LIST_SUCCESS)
		{
			progress.setMessage("Vehicle Information Downloaded ... ");
			progress.setProgress(75);

			mDataStore.fetchNotifications(DownloaderView.class,
					mDataStore.serverSession.LOGGED_IN_USER);
			progress.setMessage("Downloading Notifications  ... ");

			try
			{
				// Sends the downloaded vehicle list on to VehicleListFragment. If the list is
				// missing or of the wrong type, the exception is swallowed so the notification
				// step still goes ahead.
				Event vehicleListEvent = new Event(Event.TYPE.VEHICLES_LIST_SUCCESS,
						VehicleListFragment.class, true, (List) event.array[0]);
				mCommunicator.fireEvent(vehicleListEvent);
			} catch (Exception e)
			{
			}

		} else if (event.typeOfEvent == Event.TYPE.VEHICLES_LIST_FAILURE)
		{
			progress.setMessage("Rules Download Error ... Aborting ... Synch from Internet ");
			closeDialog();
		} else if (event.typeOfEvent == Event.TYPE.NOTIFICATIONS)
		{
			progress.setMessage("Notifications Downloaded ... ");
			progress.setProgress(100);
			closeDialog();
		}
		// Every event, handled above or not, is readdressed to MainActivity, and a clone is fired
		// 500 ms later.
		event.destination = MainActivity.class;
		handler.postDelayed(new Runnable() {
			public void run()
			{
				mCommunicator.fireEvent(event.clone());
			}
		}, 500);
	}

	/**
	 * Waits one second so the last message stays readable. It dismisses only if the dialog is
	 * still showing, and that dismissal fires the OnDismissListener.
	 */
	private void closeDialog()
	{
		try
		{
			Thread.sleep(1000);
			if (progress != null && progress.isShowing())
			{
				progress.dismiss();
			}
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
