/*
 * Shows up to three approval entries for one vehicle rule, along with a vehicle header and image
 * galleries that load when the user asks. setEvent with HISTORY_FRAGMENT stores the vehicle, rule
 * and description and requests the last workflow. After 100 ms it opens a loading dialog and
 * requests the history. Replies arrive in onEventReceived: HISTORY_LIST fills the level panels,
 * VEHICLE_HEADER_UPDATED rebuilds the header, and WORKFLOW_IMAGES opens a gallery alert. Offline,
 * nothing is requested. The alertDialog field is shared by the gallery alert and the single-image
 * alert.
 */
package com.telnenex.estl.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.telnenex.estl.R;
import com.telnenex.estl.channel.Event;
import com.telnenex.estl.controllers.WorkFlowApplication;
import com.telnenex.estl.model.dao.HISTORY;
import com.telnenex.estl.model.dao.web.WebAccessor;
import com.telnenex.estl.reference.InternetChecker;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class HistoryFragment extends BaseFragment
{
	private TextView ruledescTV;
	ViewGroup header_container;
	ViewGroup level1, level2, level3, level;

	String vehicleID, ruleID, ruleDesc;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		parentLayout = (ViewGroup) inflater.inflate(R.layout.history_layout, container, false);
		level1 = (ViewGroup) parentLayout.findViewById(R.id.level1);
		level2 = (ViewGroup) parentLayout.findViewById(R.id.level2);
		level3 = (ViewGroup) parentLayout.findViewById(R.id.level3);

		// The panels stay hidden until initHistoryData fills them, so a panel with no matching
		// entry is never shown.
		level1.setVisibility(View.GONE);
		level2.setVisibility(View.GONE);
		level3.setVisibility(View.GONE);

		ruledescTV = (TextView) parentLayout.findViewById(R.id.ruledesc);
		header_container = (ViewGroup) parentLayout.findViewById(R.id.header_container);

		return parentLayout;
	}

	@Override
	public void setEvent(Event event)
	{
		// Offline, the event is ignored completely, so the stored IDs and the description text
		// keep their earlier values.
		if (!InternetChecker.getInstance().isNetworkConnected())
		{
			// internet not Available
			return;
		}

		if (event.typeOfEvent == Event.TYPE.HISTORY_FRAGMENT)
		{
			// The event array order is vehicle ID, rule ID, then rule description.
			vehicleID = (String) event.array[0];
			ruleID = (String) event.array[1];
			ruleDesc = (String) event.array[2];
			ruledescTV.setText(ruleDesc);
			mDataStore.fetchLastWorkFlowForVehicle(HistoryFragment.class, vehicleID);
			// The dialog opens together with the history request, on the handler after 100 ms, and
			// closes when HISTORY_LIST arrives.
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					pd = new ProgressDialog(mActivity);
					pd.setMessage("loading history...");
					pd.show();
					mDataStore.getHistoryFromVehicle(HistoryFragment.class,
							mDataStore.serverSession.LOGGED_IN_USER, vehicleID, ruleID);

				}
			}, 100);
		}

	}

	AlertDialog alertDialog;

	@Override
	public void onEventReceived(Event event)
	{
		super.onEventReceived(event);
		try
		{
			// If the connection drops mid-load, only a HISTORY_LIST reply is still used, and only
			// to close the loading dialog; all other events are dropped.
			if (!InternetChecker.getInstance().isNetworkConnected())
			{
				// internet gets disconnected in the middle; the history's loading dialog closes
				if (event.typeOfEvent == Event.TYPE.HISTORY_LIST)
					pd.dismiss();
				return;
			}

			if (event.typeOfEvent == Event.TYPE.HISTORY_LIST)
			{
				pd.dismiss();
				initHistoryData(event);
			} else if (event.typeOfEvent == Event.TYPE.VEHICLE_HEADER_UPDATED)
			{
				// The header is rebuilt from the session header and the vehicle currently selected
				// in the session, and it replaces any earlier header view.
				CommonView commonView = new CommonView();
				View view = commonView.getHeaderView(getContext(),
						mDataStore.serverSession.mHeader,
						mDataStore.vechicle_map.get(mDataStore.serverSession.currentVehicle));
				header_container.removeAllViews();
				header_container.addView(view);
			} else if (event.typeOfEvent == Event.TYPE.WORKFLOW_IMAGES)
			{
				LayoutInflater layoutInflater = getActivity().getLayoutInflater();
				// A new gallery layout is built for each WORKFLOW_IMAGES event, with one row per
				// JSON object in the event's array.
				final ViewGroup root = (ViewGroup) layoutInflater.inflate(
						R.layout.history_images, null, false);
				LinearLayout imageParent = (LinearLayout) root
						.findViewById(R.id.history_images_container);

				imageParent.removeAllViews();

				JSONArray res;
				// If any cast or row fails, no further rows are added, but the alert below still
				// opens with the rows already added.
				try
				{
					res = (JSONArray) event.array[0];
					for (int i = 0; i < res.size(); i++)
					{
						JSONObject jo = (JSONObject) res.get(i);
						// json for history images
						ViewGroup eachViewGroup = getHistoryView(jo);
						imageParent.addView(eachViewGroup);

						// Animation
						Animation fromLeft = AnimationUtils.loadAnimation(getActivity()
								.getApplicationContext(), R.anim.slide_in_from_left);
						// Each row slides in from the left over 800 ms.
						fromLeft.setDuration(800);
						eachViewGroup.startAnimation(fromLeft);
						System.out.print(jo);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (root != null)
				{
					// Only one alert is kept open. The field is shared with
					// showImageAlert.
					if (alertDialog != null && alertDialog.isShowing())
					{
						alertDialog.dismiss();
						alertDialog = null;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// User clicked OK button
							dialog.dismiss();
						}
					});

					builder.setView(root);
					alertDialog = builder.create();

					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
						}
					});
					alertDialog.show();
				}

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Builds one gallery row from a JSON object. The "Comment" value sets the text, and an empty
	 * string shows "No Comments". Each entry in "images" that has an image_link adds a
	 * NetworkImageView, whose URL is ONLINE_IMAGE_DIR followed by that link, so a link of "a.jpg"
	 * loads ONLINE_IMAGE_DIR + "a.jpg".
	 */
	private ViewGroup getHistoryView(JSONObject jo)
	{
		LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.history_image_items, null,
				false);

		LinearLayout imagesHolder = (LinearLayout) viewGroup.findViewById(R.id.images);
		TextView commentTV = (TextView) viewGroup.findViewById(R.id.comment_v);
		JSONArray images = (JSONArray) jo.get("images");

		String comment = jo.get("Comment").toString();
		if (comment != null && comment.equals(""))
		{
			comment = "No Comments";
		}
		commentTV.setText(comment);
		for (int i = 0; i < images.size(); i++)
		{
			JSONObject image_obj = (JSONObject) images.get(i);
			// Image entries that are null or have no image_link are skipped, so a row can have
			// fewer views than its images array has entries.
			if (image_obj != null && image_obj.get("image_link") != null)
			{
				NetworkImageView eachImage = new NetworkImageView(getContext());
				final String image_link_url = WebAccessor.ONLINE_IMAGE_DIR
						+ image_obj.get("image_link");
				eachImage.setImageUrl(image_link_url,
						WorkFlowApplication.getInstance().getDataStore().getImageLoader());
				imagesHolder.addView(eachImage);
			}
		}
		return viewGroup;

	}

	/**
	 * Writes history entries into the panels in list order: index 0 goes to level1, 1 to level2
	 * and 2 to level3. A null list returns early and leaves every panel hidden.
	 */
	private void initHistoryData(Event event)
	{
		List<HISTORY> history_arr = (List<HISTORY>) event.array[0];
		if (history_arr == null)
		{
			return;
		}
		for (int i = 0; i < history_arr.size(); i++)
		{
			final HISTORY his = history_arr.get(i);

			if (i == 0)
			{
				level = level1;
			} else if (i == 1)
			{
				level = level2;
			} else if (i == 2)
			{
				level = level3;
			}

			((TextView) level.findViewById(R.id.commenttxtView)).setText(his.comment);
			((TextView) level.findViewById(R.id.usernametxtView)).setText(his.user);
			((TextView) level.findViewById(R.id.signatureLevelTextView)).setText(his.level);
			((TextView) level.findViewById(R.id.plntNametxtView)).setText(his.plant);
			((TextView) level.findViewById(R.id.datetxtView)).setText(his.date_time);

			// Has more Images - Needs to be rendered
			if (his.hasMoreData != null && his.hasMoreData.equals("true"))
			{
				level.findViewById(R.id.moreImage).setVisibility(View.VISIBLE);
				// The entry is stored on the view as its tag, so the click handler reads it from
				// the clicked view rather than from the loop.
				level.findViewById(R.id.moreImage).setTag(his);
				level.findViewById(R.id.moreImage).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						HISTORY his = (HISTORY) v.getTag();
						// Requests the images for this entry's workflow and rule. The gallery
						// opens when a WORKFLOW_IMAGES event arrives.
						mDataStore.fetchWorkflowImages(HistoryFragment.class,
								mDataStore.serverSession.LOGGED_IN_USER, his.workflowid, his.ruleId);
					}
				});
			} else
			{
				level.findViewById(R.id.moreImage).setVisibility(View.GONE);
			}

			{// network image view
				((NetworkImageView) level.findViewById(R.id.nwImageView)).setImageUrl(
						WebAccessor.ONLINE_IMAGE_DIR + his.imageLink, mDataStore.getImageLoader());

				((NetworkImageView) level.findViewById(R.id.nwImageView))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v)
							{
								// The thumbnail loads whatever the link is, but a tap opens the
								// enlarged image only if the link is non-null and non-empty.
								if (his.imageLink != null && !his.imageLink.equals(""))
								{
									showImageAlert(WebAccessor.ONLINE_IMAGE_DIR
											+ his.imageLink);
								}
							}
						});
			}

			// Only the exact string "YES" shows approved. Anything else, null too, shows rejected.
			if ("YES".equals(his.status))
			{
				((ImageView) level.findViewById(R.id.failed_passImage))
						.setImageDrawable(getResources().getDrawable(R.drawable.approved));
			} else
			{
				((ImageView) level.findViewById(R.id.failed_passImage))
						.setImageDrawable(getResources().getDrawable(R.drawable.rejected));
			}
			// The panel is made visible before the animation starts, so the animation runs on a
			// shown view.
			level.setVisibility(View.VISIBLE);
			showViewWithAnimation(level);
		}
	}

	/**
	 * Opens a one-image alert and stores it in alertDialog without closing the current one, so a
	 * later WORKFLOW_IMAGES event will close this alert if it is still showing.
	 */
	private void showImageAlert(String imageLink)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User clicked OK button
				dialog.dismiss();
			}
		});
		View view = getActivity().getLayoutInflater().inflate(R.layout.image_details_alert, null);
		((NetworkImageView) view.findViewById(R.id.niv)).setImageUrl(imageLink,
				mDataStore.getImageLoader());
		builder.setView(view);
		alertDialog = builder.create();

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
			}
		});
		alertDialog.show();
	}
}
