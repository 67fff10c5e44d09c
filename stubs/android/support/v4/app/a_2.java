package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helpers, handing on to the framework.
 */
public class a_2 {
	/** Asks for permissions; the answer comes to onRequestPermissionsResult. */
	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
