package org.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.belnebex.resources.RateDialogStrings;

/**
 * Stand-in for the rating-prompt library, which is not served: asks the user to rate the app until
 * the user rates it or says no thanks; later only closes the prompt.
 */
public final class a_2 {
	public static void a(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE);
		if (prefs.getBoolean("done", false)) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(RateDialogStrings.dialog_title)
				.setMessage(RateDialogStrings.rate_message)
				.setPositiveButton(RateDialogStrings.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
						prefs.edit().putBoolean("done", true).apply();
					}
				})
				.setNeutralButton(RateDialogStrings.later, null)
				.setNegativeButton(RateDialogStrings.no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("done", true).apply();
					}
				})
				.show();
	}
}
