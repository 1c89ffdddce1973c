package com.telnenex.estl.reference;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnenex.estl.controllers.WorkFlowApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state of the device, read from the ConnectivityManager of the running application.
 */
public class InternetChecker {

	private static final InternetChecker instance = new InternetChecker();

	public static InternetChecker getInstance() {
		return instance;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) WorkFlowApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The first IPv4 address that is not the loopback one, or "" when there is none.
	 */
	public String getIPAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address)
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
