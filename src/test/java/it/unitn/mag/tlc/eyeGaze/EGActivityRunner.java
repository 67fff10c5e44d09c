package it.unitn.mag.tlc.eyeGaze;

import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Not a test: starts EGActivity in its host and feeds its camera a picture, as README.md shows.
 * -Dpicture=FILE (the camera's picture), -Dframes=N (3), -Dgaze=true and -Dstabilization=true
 * (pick the options menu's ON items), -Dout=FILE (target/last-frame.png: the last frame that
 * EGActivity returned, which its view draws).
 */
@RunWith(RobolectricTestRunner.class)
public class EGActivityRunner {

	@Test
	public void run() throws Exception {
		EGActivity activity = AppHost.launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		if (Boolean.getBoolean("stabilization")) {
			activity.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(0));
		}
		if (Boolean.getBoolean("gaze")) {
			activity.onOptionsItemSelected(menu.getItem(1).getSubMenu().getItem(0));
		}
		Mat picture = Imgcodecs.imread(System.getProperty("picture", ""));
		if (picture.empty()) {
			throw new IllegalArgumentException("no picture could be read: set -Dpicture=FILE");
		}
		byte[] frame = AppHost.nv21(picture);
		int frames = Integer.getInteger("frames", 3);
		for (int i = 1; i <= frames; i++) {
			AppHost.feed(frame);
			System.out.println("frame " + i + ": direction '" + EGActivity.directionText.getText()
					+ "', video stabilization '" + text(activity, R.id.onoffVideoStabilization_text)
					+ "', gaze tracking '" + text(activity, R.id.onoffEyeGaze_text) + "'");
		}
		String out = System.getProperty("out", "target/last-frame.png");
		Mat bgr = new Mat();
		Imgproc.cvtColor(activity.frame, bgr, Imgproc.COLOR_RGBA2BGR);
		Imgcodecs.imwrite(out, bgr);
		System.out.println("last frame written to " + out);
	}

	private static CharSequence text(EGActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
