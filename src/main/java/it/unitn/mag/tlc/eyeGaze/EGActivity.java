/*
 * A full-screen camera activity that mirrors each camera frame, can pass it through GazeProcessor
 * for stabilization and through GazeEstimator for gaze estimation, and shows the result in a
 * direction text view. onCreate copies a face cascade from raw resources into a file, loads it
 * into the static faceCascade, wires views and listeners, and asks for camera permission. The
 * camera callbacks a(int, int), a(c) and k() create, use and release the frame and processors. The
 * flags stabilizationEnabled and gazeOn are set from the options menu and read by the frame
 * callback. Controls and system UI are shown or hidden through Handler tasks, and the floating
 * menu is shifted by the navigation bar's size.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.objdetect.CascadeClassifier;

public class EGActivity extends Activity implements org.opencv.android.e {

	transient GazeProcessor stabilizer;
	transient GazeEstimator gazeTracker;
	/**
	 * estimateGaze overwrites this on every processed frame; onOptionsItemSelected restores -2
	 * when gaze tracking is switched off.
	 */
	transient int gazeState = -2;
	protected static EGAView cameraView;
	protected transient Mat frame;
	protected static double scaleFactor = 1.00;
	/**
	 * Set from display metrics in onCreate and exposed through the static getters, so the value
	 * comes from the most recently created instance.
	 */
	protected static int screenWidth;
	protected static int screenHeight;

	private FloatingActionsMenu fabMenu;
	private final Handler handler = new Handler();
	View controlsView;
	View fullscreenContent;
	FloatingActionButton gazeButton, stabilizationButton;
	private boolean controlsVisible;
	private boolean hasNavBar = false;
	private boolean hasBottomNavBar;
	private boolean hasRightNavBar;
	private int navBarHeight = 0;
	private transient MenuItem[] stabilizationMenuItems;
	private transient SubMenu stabilizationSubMenu;
	private transient MenuItem[] gazeMenuItems;
	private transient SubMenu gazeSubMenu;
	/**
	 * Replaced by the chosen item id, 0 or 1, when a Gaze Tracking menu item is picked.
	 */
	private transient int gazeOption = 13;
	private transient int stabilizationOption = 0;
	private final String tag = "EGActivity";

	static {
		System.loadLibrary("opencv_java3");
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	private final Runnable hideSystemUiTask = new HideSystemUiRunnable(this);

	private final Runnable showControlsTask = new ShowViewRunnable(this);

	/**
	 * getIdentifier returns 0 when the framework has no such bool, and that case reports no
	 * navigation bar.
	 */
	private static boolean hasOnScreenNavBar(Resources resources) {
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return resources.getBoolean(id);
		} else {
			return false;
		}
	}

	/**
	 * Removing the pending task first means repeated calls restart the delay instead of queuing
	 * several hides.
	 */
	void scheduleHideControls(int delayMillis) {
		handler.removeCallbacks(hideControlsTask);
		handler.postDelayed(hideControlsTask, delayMillis);
	}

	// onScreen navBar case
	private Rect displayFrame = new Rect();

	/**
	 * Compares the window's visible frame with the display-metrics size and treats any excess as
	 * navigation bar thickness. If both edges differ, the bottom value wins because it is assigned
	 * last. Example: a frame bottom of 1920 with screenHeight 1794 gives navBarHeight 126.
	 */
	private void measureNavBar() {
		Window window = getWindow();
		final View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame(displayFrame);

		hasRightNavBar = screenWidth == displayFrame.right ? false : true;
		hasBottomNavBar = screenHeight == displayFrame.bottom ? false : true;

		if (hasRightNavBar)
			navBarHeight = displayFrame.right - screenWidth;
		if (hasBottomNavBar)
			navBarHeight = displayFrame.bottom - screenHeight;
	}

	/**
	 * Handles three cases. Visible controls are hidden and the menu is collapsed. Hidden controls
	 * with an expanded menu only collapse the menu. Otherwise the controls are shown.
	 */
	final void toggleFullscreen() {
		if (controlsVisible) {
			hideControls();
			if (fabMenu != null && fabMenu.isExpanded()) {
				fabMenu.collapse();
			}
		} else if (fabMenu != null && fabMenu.isExpanded()) {
			fabMenu.collapse();
		} else
			showControls();
	}

	/**
	 * The pending show task is cancelled so that a show still waiting in its 300 ms delay cannot
	 * undo this hide. navBarHeight is subtracted from the menu's margin to reverse the offset that
	 * showControls adds; the two methods must stay paired or the margin drifts.
	 */
	final void hideControls() {
		controlsView.setVisibility(View.GONE);
		controlsVisible = false;
		handler.removeCallbacks(showControlsTask);
		handler.postDelayed(hideSystemUiTask, 300);
		if (hasNavBar && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
			if (hasRightNavBar) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin - navBarHeight, params.bottomMargin);
			}
			if (hasBottomNavBar) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin - navBarHeight);
			}
		}
	}

	/**
	 * The navigation bar is measured lazily on the first show, while navBarHeight is still 0, and
	 * its size is then added to the menu's right or bottom margin.
	 */
	@SuppressLint("InlinedApi")
	private void showControls() {
		// Show the system bar
		fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		controlsVisible = true;
		handler.removeCallbacks(hideSystemUiTask);
		handler.postDelayed(showControlsTask, 300);
		if (hasNavBar && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
			if (navBarHeight == 0)
				measureNavBar();

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fabMenu.getLayoutParams();
			if (hasRightNavBar) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin + navBarHeight, params.bottomMargin);
			}
			if (hasBottomNavBar) {
				params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + navBarHeight);
			}
		}

	}

	/**
	 * A single listener instance is shared by both floating buttons.
	 */
	private final View.OnTouchListener touchListener = new TouchTimeoutListener(this);

	private final Runnable hideControlsTask = new UpdateRunnable(this);

	protected File cascadeFile;
	/**
	 * Stays null if the cascade fails to load or if copying the file throws before it is assigned.
	 */
	public static CascadeClassifier faceCascade;
	protected static TextView directionText;
	protected static SensorManager sensorManager;
	public static boolean showCamera = true;
	transient boolean stabilizationEnabled = false, gazeOn = false;

	/**
	 * Called for each camera frame. The frame is mirrored around the vertical axis (flip code 1)
	 * into the reused frame Mat, which is changed in place by stabilization and then returned. The
	 * gaze result is stored in gazeState, and the text update goes through runOnUiThread so it
	 * runs on the UI thread.
	 */
	@Override
	public Mat a(
			org.opencv.android.c inputFrame) {
		Core.flip(inputFrame.b(), this.frame, 1);
		if (stabilizationEnabled) {
			this.stabilizer.processFrame(this.frame);
			showCamera = false;
		}
		if (gazeOn) {
			gazeState = this.gazeTracker.estimateGaze(this.frame, 9);
			runOnUiThread(new DirectionTextUpdater(this));
		}
		return this.frame;
	}

	/**
	 * Runs each time the camera starts; width and height are not used. New Mat and processor
	 * instances are created on every call, so nothing from an earlier start carries over.
	 */
	@Override
	public void a(int width, int height) {
		this.frame = new Mat();
		this.stabilizer = new GazeProcessor();
		this.gazeTracker = new GazeEstimator();
		// Stabilization or gaze tracking still switched on when k() stopped the camera starts again
		// with it.
		if (stabilizationEnabled) {
			this.stabilizer.init();
			this.stabilizer.start();
		}
		if (gazeOn) {
			this.gazeTracker.initialize();
		}
	}

	protected void updateStabilizationText(boolean show) {
		TextView onoffVideoStabilization = findViewById(R.id.onoffVideoStabilization_text);
		if (show) {
			onoffVideoStabilization.setText("ON");
			onoffVideoStabilization.setTextColor(Color.GREEN);
		} else {
			onoffVideoStabilization.setText("OFF");
			onoffVideoStabilization.setTextColor(Color.RED);
		}
	}

	protected void updateGazeText(boolean show) {
		TextView onoffEyeGaze = findViewById(R.id.onoffEyeGaze_text);
		if (show) {
			onoffEyeGaze.setText("ON");
			onoffEyeGaze.setTextColor(Color.GREEN);
		} else {
			onoffEyeGaze.setText("OFF");
			onoffEyeGaze.setTextColor(Color.RED);
		}
	}

	/**
	 * Releases the frame's native memory and stops an active stabilizer. Both flags are kept, so
	 * a(int, int) switches the features back on. stabilizer must already exist here, which means
	 * a(int, int) has run.
	 */
	@Override
	public void k() {
		if (this.frame != null) {
			this.frame.release();
		}
		this.frame = null;
		if (this.stabilizer.active) {
			this.stabilizer.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Captured before the layout is set, and later compared with the visible frame in
		// measureNavBar.
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;

		setContentView(R.layout.main);

		// The floating menu and buttons are wired only on Lollipop and above. On older versions
		// fabMenu stays null, which toggleFullscreen checks for and hideControls and showControls
		// avoid through the same version test.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			hasNavBar = hasOnScreenNavBar(this.getResources());
			fabMenu = findViewById(R.id.menu_EyeGaze);

			gazeButton = findViewById(R.id.action_eyegaze);
			gazeButton.setOnClickListener(new ToggleClickListener(this));
			gazeButton.setOnTouchListener(touchListener);

			stabilizationButton = findViewById(R.id.action_videostab);
			stabilizationButton.setOnClickListener(new SecondToggleClickListener(this));
			stabilizationButton.setOnTouchListener(touchListener);
		}
		// load the desired cascade file
		try {
			// getting the resource
			InputStream is = getResources().openRawResource(R.raw.haarcascade_frontalface_default);
			// setting up where it's gonna be stored temporarily
			File cascadeDir = this.getDir("cascade", Context.MODE_PRIVATE);

			// The classifier needs a filesystem path, so the raw resource is copied to a file in
			// the app's private "cascade" directory.
			this.cascadeFile = new File(cascadeDir, "haarcascade_frontalface_default.xml");
			// writing from the raw resource file to the cascadeFile
			FileOutputStream os = new FileOutputStream(this.cascadeFile);
			byte[] buffer = new byte[4096];
			int bytesRead;
			// Copies 4096-byte chunks until read returns -1 at end of stream.
			while ((bytesRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			is.close();
			os.close();
			// instantiating the classifier

			faceCascade = new CascadeClassifier(this.cascadeFile.getAbsolutePath());
			// faceCascade is left null when empty() is true, so users must check it for null.
			if (faceCascade.empty()) {
				faceCascade = null;
			}
			cascadeDir.delete();

		} catch (IOException e) {
			e.printStackTrace();
		}
		cameraView = this.findViewById(R.id.eyegaze_activity_surface_view);
		cameraView.setVisibility(SurfaceView.VISIBLE);
		// Registers this activity, so the camera view calls its a(int, int), a(c) and k() methods.
		cameraView.setCvCameraViewListener(this);
		directionText = this.findViewById(R.id.direction_text);
		directionText.setTextColor(Color.RED);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		controlsVisible = true;
		controlsView = findViewById(R.id.fullscreen_content_controls);
		fullscreenContent = findViewById(R.id.fullscreen_content);
		// Set up the user interaction to manually show or hide the system UI.
		fullscreenContent.setOnClickListener(new ButtonClickListener(this));

		// Only API 23 and above grant camera access at runtime; older versions rely on
		// install-time permission.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			// Request code 1 must match the case in onRequestPermissionsResult, which calls
			// cameraView.enableView() when the permission is granted.
			if (this.getApplicationContext().checkSelfPermission(
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				this.requestPermissions(
						new String[] { Manifest.permission.CAMERA }, 1);
			}
		}

		a.a.a.a.a_2 aboutDialog = new a.a.a.a.a_2(this);
		if (aboutDialog.a())
			aboutDialog.c().show();

		org.a.a.a_2.a(this);

	}

	/**
	 * Group ids 1 and 3 identify the two submenus, and item ids 0 and 1 mean ON and OFF.
	 * onOptionsItemSelected switches on exactly these values, so a change here must be matched
	 * there.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		stabilizationSubMenu = menu.addSubMenu("Video Stabilization");

		stabilizationMenuItems = new MenuItem[2];
		stabilizationMenuItems[0] = stabilizationSubMenu.add(1, 0, Menu.NONE, "ON");
		stabilizationMenuItems[1] = stabilizationSubMenu.add(1, 1, Menu.NONE, "OFF");

		gazeSubMenu = menu.addSubMenu("Gaze Tracking");

		gazeMenuItems = new MenuItem[2];
		gazeMenuItems[0] = gazeSubMenu.add(3, 0, Menu.NONE, "ON");
		gazeMenuItems[1] = gazeSubMenu.add(3, 1, Menu.NONE, "OFF");

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cameraView != null) {
			cameraView.disableView();
		}

	}

	/**
	 * Group 1 starts or stops stabilization; any other group-3 item id than 0 is treated as OFF
	 * for gaze. The on-screen text is updated only when the state actually changes to on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (this.stabilizer == null) {
			// Nothing to switch before the camera has started (a(int, int)).
			return true;
		}
		if (item.getGroupId() == 1) {
			this.stabilizationOption = item.getItemId();
			switch (stabilizationOption) {
			case 0:
				// init runs only while the stabilizer is inactive, but start is called on every ON
				// selection.
				if (!this.stabilizer.active) {
					this.stabilizer.init();
				}
				this.stabilizer.start();
				if (!stabilizationEnabled) {
					stabilizationEnabled = true;
					updateStabilizationText(true);
				}
				break;
			case 1:
				this.stabilizer.stop();
				stabilizationEnabled = false;
				updateStabilizationText(false);
				break;
			}
		} else {
			if (item.getGroupId() == 3) {
				this.gazeOption = item.getItemId();
				if (gazeOption == 0) {
					if (!gazeOn) {
						// The gaze tracker is initialized at most once per tracker instance;
						// a(int, int) replaces the instance on each camera start.
						if (!this.gazeTracker.initialized) {
							this.gazeTracker.initialize();
						}
						if (!gazeOn) {
							gazeOn = true;
							updateGazeText(true);
						}
					}
				} else {
					gazeOn = false;
					updateGazeText(false);
					gazeState = -2;
					// Runs the updater directly, since menu callbacks already run on the UI
					// thread, so the reset gazeState is shown at once.
					new DirectionTextUpdater(this).run();
				}

			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (cameraView != null) {
			cameraView.disableView();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Trigger the initial hide() shortly after the activity has been
		// created.
		scheduleHideControls(100);

		// cameraView.enableView() is also called in onResume and after the permission grant, and
		// disableView() is called in onPause and onDestroy.
		cameraView.enableView();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Matches the request code used in onCreate; an empty grantResults array means the request
		// was cancelled.
		case 1: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				cameraView.enableView();
			}
		}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with disableView in onPause, so the camera restarts whenever the activity returns
		// to the foreground.
		cameraView.enableView();
	}

}
