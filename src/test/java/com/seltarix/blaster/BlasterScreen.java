package com.seltarix.blaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Starts the main screen as the launcher does and works it as a user would. */
public abstract class BlasterScreen {
	/** Centres of the E11's trigger and clip areas, as fractions of BlasterView. */
	static final float TRIGGER_X = 355 / 640f, TRIGGER_Y = 195 / 320f, CLIP_X = 300 / 640f, CLIP_Y = 100 / 320f;

	protected ActivityController<UltimateBlasterMain> controller;
	protected UltimateBlasterMain activity;
	private Sensor accelerometer;

	@Before
	public void addAccelerometer() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).addSensor(accelerometer);
	}

	@After
	public void closeApp() {
		if (activity != null && !activity.isFinishing()) {
			activity.exit();
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences settings() {
		return context().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	/** Stores a weapon the way the weapon gallery does, and skips the first-run help. */
	protected static void chooseWeapon(int position) {
		settings().edit().putInt("Blaster", position).putInt("first_time", 1)
				.putInt("first_time_blaster", 1).commit();
	}

	protected void launch() {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage("com.seltarix.blaster");
		controller = Robolectric.buildActivity(UltimateBlasterMain.class, intent).setup();
		activity = controller.get();
		idle();
	}

	/** Leaves the screen and comes back, as after another activity. */
	protected void returnToScreen() {
		controller.pause().stop().restart().start().resume();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected View blasterView() {
		return ((ViewGroup) activity.findViewById(R.id.linearLayout1)).getChildAt(0);
	}

	/**
	 * Does the screen's part: draws BlasterView at its laid-out size, and gives what this frame
	 * drew on the view's own offscreen canvas.
	 */
	protected ShadowCanvas drawFrame() {
		View view = blasterView();
		ShadowCanvas frame = shadowOf((Canvas) ReflectionHelpers.getField(view, "mCanvas"));
		frame.resetCanvasHistory();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return frame;
	}

	protected static boolean drewText(ShadowCanvas frame, String text) {
		for (int i = 0; i < frame.getTextHistoryCount(); i++) {
			if (frame.getDrawnTextEvent(i).text.equals(text)) {
				return true;
			}
		}
		return false;
	}

	protected ProgressBar energyBar() {
		return (ProgressBar) activity.findViewById(R.id.ammoBar);
	}

	/** Touches BlasterView at fractions of its size, as the weapon's 640x320 geometry gives them. */
	protected void touch(int action, float fx, float fy) {
		View view = blasterView();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, fx * view.getWidth(), fy * view.getHeight(), 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float fx, float fy) {
		touch(MotionEvent.ACTION_DOWN, fx, fy);
		touch(MotionEvent.ACTION_UP, fx, fy);
	}

	protected void accelerate(float x, float y, float z) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
	}

	private static SensorManager sensorManager() {
		return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The pool of the activity's current SoundManager, as Robolectric records it. */
	protected ShadowSoundPool sounds() {
		Object soundManager = ReflectionHelpers.getField(activity, "mSoundManager");
		SoundPool pool = ReflectionHelpers.getField(soundManager, "mSoundPool");
		return shadowOf(pool);
	}

	protected boolean played(int rawId) {
		return sounds().wasResourcePlayed(rawId);
	}

	protected int timesPlayed(int rawId) {
		return sounds().getResourcePlaybacks(rawId).size();
	}

	protected static long vibrated() {
		return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	/** Waits, up to timeoutMs, for what the app's own threads bring about. */
	protected static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			try {
				if (condition.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException stillChanging) {
				// a list read while a worker thread adds to it
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
