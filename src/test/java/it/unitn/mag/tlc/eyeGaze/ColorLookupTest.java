package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;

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
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			ColorStateList list = android.support.v7.b.a.b.a(context, android.R.color.primary_text_dark);
			assertTrue(list.isStateful());
			assertSame(list, android.support.v7.b.a.b.a(context, android.R.color.primary_text_dark));
			assertNotNull(((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v7.b.a.b.class, "b")).get(context));
			RuntimeEnvironment.setQualifiers("+land");
			ColorStateList again = android.support.v7.b.a.b.a(context, android.R.color.primary_text_dark);
			assertNotSame(list, again);
			assertEquals(list.getDefaultColor(), again.getDefaultColor());

			ColorStateList plain = android.support.v7.b.a.b.a(context, R.color.blue_semi_transparent);
			assertFalse(plain.isStateful());
			assertEquals(0xB33F51B5, plain.getDefaultColor());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(0xFFFFFFFF, android.support.v7.b.a.b.a(context, R.color.white).getDefaultColor());
		assertNotNull(android.support.v7.b.a.b.b(context, com.getbase.floatingactionbutton.R.drawable.fab_bg_normal));
	}
}
