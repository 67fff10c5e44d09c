package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

/**
 * Stand-in for the support library's cache entry that b stores: a colour state list and the
 * configuration it was made for, copied, since Resources updates its own in place.
 */
final class c {
	final ColorStateList a;
	final Configuration b;

	c(ColorStateList a, Configuration b) {
		this.a = a;
		this.b = new Configuration(b);
	}
}
