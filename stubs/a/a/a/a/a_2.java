package a.a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stand-in for the about-dialog library behind EGActivity's aboutDialog, which can't be told from
 * the code: an AlertDialog with the app's name and version, shown on the first run of a version.
 */
public class a_2 {
	private final Context context;

	public a_2(Context context) {
		this.context = context;
	}

	private String version() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** True on the first run of this version of the app, which it remembers. */
	public boolean a() {
		SharedPreferences prefs = context.getSharedPreferences("about_dialog", Context.MODE_PRIVATE);
		String version = version();
		if (version.equals(prefs.getString("shown_version", null))) {
			return false;
		}
		prefs.edit().putString("shown_version", version).apply();
		return true;
	}

	/** The about dialog. */
	public AlertDialog c() {
		return new AlertDialog.Builder(context)
				.setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setMessage("Version " + version())
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
