/*
 * Shows a modal alert built from custom_alert_layout, with the message text, an icon chosen by
 * TYPE, and a "Done" button that dismisses it.
 */
package com.telnenex.estl.views.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenex.estl.R;

public class ShowDialog {

	public enum TYPE{
		INFO,
		PASS,
		FAILURE,
		WARNING
	}

	public static void showDialog(final Activity a, int msgId, TYPE type) {
		// Resolves the string resource, then shows it the same way as the text overload.
		showDialog(a, a.getResources().getString(msgId), type);
	}

	public static void showDialog(final Activity a, String message, TYPE type) {
		// Any exception, including a null type failing at type.equals, is swallowed, so the call
		// shows no dialog and returns normally.
		try{
			Builder dialog = new AlertDialog.Builder(a); 
			View view = a.getLayoutInflater().inflate(R.layout.custom_alert_layout, null);
			dialog.setView(view);
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(message);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			if(type.equals(TYPE.FAILURE)){
				image.setImageResource(R.drawable.rejected_alert);
			}else if(type.equals(TYPE.INFO)){
				image.setImageResource(R.drawable.info_alert);
			}else if(type.equals(TYPE.WARNING)){
				// WARNING uses the same icon as FAILURE.
				image.setImageResource(R.drawable.rejected_alert);
			}else if(type.equals(TYPE.PASS)){
				image.setImageResource(R.drawable.approved_alert);
			}
			dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss();
				} 
			});
			AlertDialog alert = dialog.create(); 
			alert.show();
		}catch(Exception e){}
	}

}
