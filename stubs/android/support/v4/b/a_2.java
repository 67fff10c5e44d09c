package android.support.v4.b;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Process;

/**
 * Stand-in for the support library's context helpers, handing on to the framework.
 */
public class a_2 {
	/** The permission check. */
	public static int a(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	/** The colour state list of a resource id. */
	public static ColorStateList b(Context context, int resId) {
		return context.getColorStateList(resId);
	}
}
