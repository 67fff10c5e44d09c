/*
 * Checks AppCompatResources under Robolectric. With SDK_INT forced to 22, lookups take the local
 * inflate-and-cache path. That path is checked for cache hits, for eviction after a configuration
 * change and for plain color values. After SDK_INT is restored, the normal path and getDrawable
 * are checked.
 */
package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ColorLookupTest {

	@Test
	public void belowApi23ColorStateListsAreInflatedAndCachedPerConfiguration() {
		Context context = RuntimeEnvironment.getApplication();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field, so it is set by reflection, and the finally block puts
		// the real value back so later tests see it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			ColorStateList list = AppCompatResources.getColorStateList(context, android.R.color.primary_text_dark);
			assertTrue(list.isStateful());
			// Getting the same instance back proves a cache hit, since every inflation builds a
			// new list.
			assertSame(list, AppCompatResources.getColorStateList(context, android.R.color.primary_text_dark));
			assertNotNull(((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(AppCompatResources.class, "colorStateCaches")).get(context));
			// Adding the land qualifier changes the configuration, so the stored entry no longer
			// equals it; getCachedColorStateList removes it and the list is inflated again as a
			// new instance with the same default color.
			RuntimeEnvironment.setQualifiers("+land");
			ColorStateList again = AppCompatResources.getColorStateList(context, android.R.color.primary_text_dark);
			assertNotSame(list, again);
			assertEquals(list.getDefaultColor(), again.getDefaultColor());

			// A plain color resource makes isColorInt true, so XML parsing is skipped and the
			// framework lookup returns a list with one state.
			ColorStateList plain = AppCompatResources.getColorStateList(context, R.color.blue_semi_transparent);
			assertFalse(plain.isStateful());
			assertEquals(0xB33F51B5, plain.getDefaultColor());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// With SDK_INT restored, the lookup takes whichever path the real level selects.
		assertEquals(0xFFFFFFFF, AppCompatResources.getColorStateList(context, R.color.white).getDefaultColor());
		assertNotNull(AppCompatResources.getDrawable(context, com.getbase.floatingactionbutton.R.drawable.fab_bg_normal));
	}
}
