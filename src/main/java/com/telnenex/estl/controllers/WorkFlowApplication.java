package com.telnenex.estl.controllers;

import android.app.Application;

import com.telnenex.estl.channel.Communicator;
import com.telnenex.estl.model.DataStore;

/**
 * Creates the event bus, then the data store, and installs the crash reporter.
 */
public class WorkFlowApplication extends Application {

	private static WorkFlowApplication instance;
	private Communicator communicator;
	private DataStore dataStore;

	public static WorkFlowApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		communicator = new Communicator();
		dataStore = new DataStore(this);
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, dataStore));
	}

	public Communicator getCommunicator() {
		return communicator;
	}

	public DataStore getDataStore() {
		return dataStore;
	}
}
