package android.support.v7.content.res;

import android.content.res.ColorStateList;
import android.content.res.Configuration;

/**
 * Stand-in for the support library's cache entry that AppCompatResources stores: a colour state
 * list and the configuration it was made for, copied, since Resources updates its own in place.
 */
final class ColorStateListCacheEntry {
	final ColorStateList value;
	final Configuration configuration;

	ColorStateListCacheEntry(ColorStateList value, Configuration configuration) {
		this.value = value;
		this.configuration = new Configuration(configuration);
	}
}
