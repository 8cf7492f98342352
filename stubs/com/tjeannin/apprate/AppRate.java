// Stand-in for the AppRate library: counts launches and days, then shows the app's rating dialog.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Each init() is a launch. Once both minimums are met the dialog is shown: its positive button
 * opens the market page and, like the negative one, ends the prompting; the neutral one starts
 * the count again.
 */
public class AppRate {

	private static final String PREFS = "apprate_prefs";
	private static final String LAUNCHES = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	private static final String DONT_SHOW = "dont_show_again";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private final Activity activity;
	private final SharedPreferences prefs;
	private long minDays;
	private long minLaunches;
	private AlertDialog.Builder builder;

	public AppRate(Activity activity) {
		this.activity = activity;
		this.prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	public AppRate setMinDaysUntilPrompt(long days) {
		minDays = days;
		return this;
	}

	public AppRate setMinLaunchesUntilPrompt(long launches) {
		minLaunches = launches;
		return this;
	}

	/** The dialog to show; AppRate sets what its three buttons do. */
	public AppRate setCustomDialog(AlertDialog.Builder builder) {
		this.builder = builder;
		return this;
	}

	public void init() {
		if (prefs.getBoolean(DONT_SHOW, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long launches = prefs.getLong(LAUNCHES, 0) + 1;
		long first = prefs.getLong(FIRST_LAUNCH, 0);
		if (first == 0) {
			first = now;
		}
		prefs.edit().putLong(LAUNCHES, launches).putLong(FIRST_LAUNCH, first).apply();
		if (launches >= minLaunches && now >= first + minDays * DAY_MILLIS) {
			showDialog();
		}
	}

	private void showDialog() {
		final AlertDialog dialog = builder.create();
		dialog.show();
		for (final int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onChoice(which);
				}
			});
		}
	}

	private void onChoice(int which) {
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			prefs.edit().putLong(LAUNCHES, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
			return;
		}
		prefs.edit().putBoolean(DONT_SHOW, true).apply();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		}
	}
}
