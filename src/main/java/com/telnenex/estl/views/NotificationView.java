/*
 * An Activity that only shows the notification layout and has no logic of its own.
 */
package com.telnenex.estl.views;

import android.app.Activity;
import android.os.Bundle;

import com.telnenex.estl.R;

public class NotificationView extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification);
	}

}
