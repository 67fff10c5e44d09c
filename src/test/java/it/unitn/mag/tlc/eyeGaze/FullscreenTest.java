/*
 * Tests the fullscreen behavior of EGActivity by advancing Robolectric's main-looper clock, so
 * that delayed hide and show tasks fire at chosen times. It covers the automatic hide and how a
 * touch postpones it, and the two steps of hiding the controls and then the system bars. It also
 * covers tapping to toggle, the expanded floating menu, and the path below API 21.
 */
package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FullscreenTest {

	/**
	 * Runs every main-looper task that falls due within the given time and moves the clock forward
	 * by that much.
	 */
	private static void after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void tapsToggleTheControlsAndTheSystemBarsAndATouchPostponesTheHide() {
		EGActivity activity = Robolectric.buildActivity(EGActivity.class).setup().get();
		View controls = activity.controlsView;
		View content = activity.fullscreenContent;
		// A touch on a button pushes the hide, due 100 ms after creation, 3 s later.
		activity.gazeButton.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The touch moves the hide to about 3100 ms, so the controls are still shown at 2900 ms
		// and gone by 3100 ms.
		after(2900);
		assertEquals(View.VISIBLE, controls.getVisibility());
		after(200);
		assertEquals(View.GONE, controls.getVisibility());
		// The system bars are hidden in a later step: the fullscreen flag is still clear when the
		// controls go and set 300 ms after.
		assertEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		after(300);
		assertNotEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertNotEquals(0, content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		content.performClick();
		// A tap clears the hiding flags at once and keeps only the two layout flags, while the
		// controls come back only after a delay.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
				content.getSystemUiVisibility());
		assertEquals(View.GONE, controls.getVisibility());
		after(300);
		assertEquals(View.VISIBLE, controls.getVisibility());

		FloatingActionsMenu menu = activity.findViewById(R.id.menu_EyeGaze);
		menu.expand();
		// While the controls are shown, a tap on an expanded menu both collapses it and hides the
		// controls.
		content.performClick();
		assertFalse(menu.isExpanded());
		assertEquals(View.GONE, controls.getVisibility());
		after(300);

		// With the controls hidden, a tap on an expanded menu only collapses it.
		menu.expand();
		content.performClick();
		assertFalse(menu.isExpanded());
		after(300);
		assertEquals(View.GONE, controls.getVisibility());
	}

	@Test
	public void belowApi21WithNoMenuWiredATapStillTogglesTheControls() {
		// With SDK_INT forced to 19 the activity is built on its pre-API-21 path; one tap still
		// hides the controls and a second one brings them back.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		EGActivity activity = Robolectric.buildActivity(EGActivity.class).setup().get();
		activity.fullscreenContent.performClick();
		assertEquals(View.GONE, activity.controlsView.getVisibility());
		after(300);
		activity.fullscreenContent.performClick();
		after(300);
		assertEquals(View.VISIBLE, activity.controlsView.getVisibility());
	}
}
