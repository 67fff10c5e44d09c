package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's drawable manager, handing on to the framework.
 */
public final class at {
	private static at instance;

	/** The shared instance. */
	public static synchronized at a() {
		if (instance == null) {
			instance = new at();
		}
		return instance;
	}

	/** The Drawable of a resource id. */
	public Drawable a(Context context, int resId) {
		return context.getDrawable(resId);
	}
}
