/*
 * Decides on each app launch whether to ask the user to rate the app, keeping its state in
 * shared-preference entries read and written through CNamePairDB. app_launched is meant to run
 * once per launch: it bumps a launch counter and records the first-launch time. It then either
 * waits out a remind-me-later delay or checks launch and day thresholds before calling
 * showRateDialog. The dialog's buttons write the flags that steer later calls, and isOnline
 * decides whether a rating tap counts as final.
 */
package com.jallatro.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.CNamePairDB;

public class AppRater
{

	/**
	 * Each day count becomes 7*24*60*60*1000 = 604,800,000 ms, computed in int arithmetic that
	 * stays below the int maximum before being added to the stored millisecond time.
	 */
	private final static int DAYS_UNTIL_PROMPT = 7;
	private final static int LAUNCHES_UNTIL_PROMPT = 3;
	private final static int REMIND_DAYS_UNTIL_PROMPT = 7;

	/**
	 * Static, and replaced from string resources on every call that passes the opt-out check, so
	 * the dialog text and store link use the resource values.
	 */
	private static String APP_TITLE = "MBA Test Prep";
	private static String APP_PNAME = "com.renvovia.JallaTroApp";

	public static void app_launched(final Context mContext)
	{
		boolean bDontShow = CNamePairDB.getBoolFromSharedPref(mContext,
				"bDontShowAgain", false);

		// Once the opt-out flag is set, nothing else runs, so the launch counter stops advancing.
		if (bDontShow)
		{
			Log.e("bDontShowAgain : ", "false");
		}
		else
		{
			APP_TITLE = mContext.getString(R.string.app_name_extended);
			APP_PNAME = mContext.getString(R.string.app_domain_name);

			// Increment launch counter
			long launch_count = CNamePairDB.getLongFromSharedPref(mContext,
					"launch_count", Long.valueOf(0)) + 1;

			CNamePairDB.setLongToSharedPref(mContext,
					"launch_count", launch_count);

			// Get date of first launch
			Long date_firstLaunch = CNamePairDB.getLongFromSharedPref(
					mContext, "date_firstlaunch",
					Long.valueOf(0));

			// A stored 0 means no first launch was recorded yet; this first-time branch also
			// clears any reminder state.
			if (date_firstLaunch == 0)
			{
				date_firstLaunch = System.currentTimeMillis();

				CNamePairDB.setLongToSharedPref(mContext,
						"date_firstlaunch",
						date_firstLaunch);

				CNamePairDB.setLongToSharedPref(mContext,
						"RemindMeTime", Long.valueOf(0));

				CNamePairDB.setBoolToSharedPref(mContext,
						"bRemindMe", false);
			}

			boolean bRemindMe = CNamePairDB.getBoolFromSharedPref(mContext,
					"bRemindMe", false);

			if (bRemindMe)
			{
				Long RemindMeTime = CNamePairDB.getLongFromSharedPref(
						mContext, "RemindMeTime",
						Long.valueOf(0));

				// Example: a reminder chosen at time T lets the dialog show on the first launch at
				// or after T + 604,800,000 ms.
				if (System.currentTimeMillis() >= RemindMeTime
						+ (REMIND_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
				{
					// Cleared once the reminder is due, so later launches fall back to the
					// launch-count rule.
					CNamePairDB.setBoolToSharedPref(mContext,
							"bRemindMe", false);

					showRateDialog(mContext);
				}
			}
			else
			{
				// Wait at least n days before opening
				if (launch_count >= LAUNCHES_UNTIL_PROMPT)
				{
					// Both thresholds must hold, for example the third launch at least seven days
					// after the first; after that the dialog appears on every launch until a
					// button stores a choice.
					if (System.currentTimeMillis() >= date_firstLaunch
							+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
					{
						showRateDialog(mContext);
					}
				}
			}
		}
	}

	private static void showRateDialog(final Context mContext)
	{
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + APP_TITLE);

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText("If you enjoy using " + APP_TITLE
				+ ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(360);
		tv.setPadding(10, 10, 10, 10);
		ll.addView(tv);

		Button b1 = new Button(mContext);
		b1.setText("Rate " + APP_TITLE);
		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The store intent is started before the connectivity check; the opt-out is saved
				// only when online, so offline taps leave the prompt to return on later qualifying
				// launches.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + APP_PNAME)));

				if (isOnline(mContext))
				{
					CNamePairDB.setBoolToSharedPref(mContext,
							"bDontShowAgain", true);
					dialog.dismiss();
				}
				else
				{
					dialog.dismiss();

					// The fallback alert's only button just closes it.
					final Dialog alert = new Dialog(mContext);
					alert.setTitle("No Network " + APP_TITLE);

					LinearLayout l2 = new LinearLayout(mContext);
					l2.setOrientation(LinearLayout.VERTICAL);

					TextView msg = new TextView(mContext);
					msg.setText("No network connection found.Please connect to internet!");
					msg.setWidth(360);
					msg.setPadding(10, 10, 10, 10);
					l2.addView(msg);

					Button btnOk = new Button(mContext);
					btnOk.setText("Rate " + APP_TITLE);
					btnOk.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							alert.dismiss();

						}
					});
					l2.addView(btnOk);
					alert.setContentView(l2);
					alert.show();
				}
			}
		});
		ll.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CNamePairDB.setBoolToSharedPref(mContext,
						"bRemindMe", true);

				// The tap time becomes the start of the reminder delay checked in app_launched.
				long oCurrentTime = System.currentTimeMillis();
				CNamePairDB.setLongToSharedPref(mContext,
						"RemindMeTime", oCurrentTime);

				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CNamePairDB.setBoolToSharedPref(mContext,
						"bDontShowAgain", true);

				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);

		// If the window cannot be added, such as when the Context has no valid window token, the
		// exception is swallowed and the launch carries on without a dialog.
		try
		{
			dialog.show();
		}
		catch (WindowManager.BadTokenException e)
		{

		}
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; any exception is logged and yields false.
	 */
	public static boolean isOnline(Context mContext)
	{
		boolean connected = false;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if ((networkInfo != null) && networkInfo.isAvailable()
					&& networkInfo.isConnected())
			{
				connected = true;
			}
		}
		catch (Exception e)
		{
			Log.v("connectivity", e.toString());
		}
		return connected;
	}
}
