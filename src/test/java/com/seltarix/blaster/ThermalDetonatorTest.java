/*
 * Drives weapon 1, a thermal detonator whose timing runs on the app's own threads, so every check
 * polls with waitFor or waits with sleep. A press, a down event at the centre with no up, arms,
 * disarms or replaces it depending on its state, and accelerometer jolts throw it. Results are
 * read from the sound pool's playback record, from the vibrator, and from the text and rectangles
 * drawn on BlasterView's canvas.
 */
package com.seltarix.blaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class ThermalDetonatorTest extends BlasterScreen {
	/**
	 * Text drawn after an explosion, matched against what the canvas records.
	 */
	static final String NEW_DETONATOR = "Touch screen for new thermal detonator!";

	private void startWithDetonator() {
		chooseWeapon(1);
		launch();
		drawFrame();
	}

	private void press() {
		// Only a down event is sent; the detonator acts on the press alone.
		touch(MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
	}

	@Test
	public void anArmedDetonatorCountsDownExplodesAndATouchGivesANewOne() {
		startWithDetonator();
		press();
		waitFor("the activate sound", 1000, () -> played(R.raw.thermalactivate));
		waitFor("the explosion", 15000, () -> played(R.raw.thermalexplode));
		// Four beeps and then a warning come between arming and the explosion, which also vibrates
		// for 900 ms.
		assertEquals(4, timesPlayed(R.raw.thermalbeep));
		assertTrue(played(R.raw.thermalwarning));
		waitFor("the long vibration", 1000, () -> vibrated() == 900);
		waitFor("the new-detonator prompt", 3000, () -> drewText(drawFrame(), NEW_DETONATOR));

		// The first press after an explosion only clears the prompt; the second arms a new
		// detonator.
		press();
		assertFalse(drewText(drawFrame(), NEW_DETONATOR));
		sounds().clearPlayed();
		press();
		waitFor("a new detonator to arm", 1000, () -> played(R.raw.thermalactivate));
	}

	@Test
	public void aTouchDuringTheCountDisarmsIt() {
		startWithDetonator();
		press();
		waitFor("the first beep", 2000, () -> played(R.raw.thermalbeep));
		// A press after the first beep disarms it: 2.5 s later there is still one beep and no
		// warning.
		press();
		sleep(2500);
		assertEquals(1, timesPlayed(R.raw.thermalbeep));
		assertFalse(played(R.raw.thermalwarning));
	}

	@Test
	public void reArmedDuringABeepItCountsFromTheStartAgain() {
		startWithDetonator();
		press();
		waitFor("the first beep", 2000, () -> played(R.raw.thermalbeep));
		// Disarmed, then armed again at once; the record is cleared, so the activate sound has to
		// play anew.
		press();
		press();
		sounds().clearPlayed();
		waitFor("the activate sound again", 3000, () -> played(R.raw.thermalactivate));
	}

	@Test
	public void unarmedItsLightsBlink() {
		startWithDetonator();
		Set<Float> litBands = new HashSet<>();
		// Collects the top edges of the rectangles drawn over several frames; two different tops
		// mean the lit light changes while the detonator is unarmed.
		waitFor("two different lights", 5000, () -> {
			ShadowCanvas frame = drawFrame();
			for (int i = 0; i < frame.getRectPaintHistoryCount(); i++) {
				litBands.add(frame.getDrawnRect(i).top);
			}
			return litBands.size() >= 2;
		});
	}

	@Test
	public void aJoltThrowsItWithTheShortBouncesAndItComesBack() {
		startWithDetonator();
		// An x reading of 16 throws it, and a second jolt of 20 or a press during flight neither
		// throws again nor arms it.
		accelerate(16, 0, 0);
		assertTrue(played(R.raw.thermalthrow));
		accelerate(20, 0, 0);
		press();
		waitFor("four bounces", 4000, () -> timesPlayed(R.raw.thermalbounce) == 4);
		assertEquals(1, timesPlayed(R.raw.thermalthrow));
		assertFalse(played(R.raw.thermalactivate));

		// After 1.3 s there are still only four bounces, and then a press arms the returned
		// detonator.
		sleep(1300);
		assertEquals(4, timesPlayed(R.raw.thermalbounce));
		press();
		waitFor("the returned detonator to arm", 1000, () -> played(R.raw.thermalactivate));
	}

	@Test
	public void aHardThrowBouncesSixTimesFadingWithDistance() {
		startWithDetonator();
		// The distance setting needs a return to take effect, and the music volume is set to full
		// so that the fading can be measured.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("distance", true).commit();
		returnToScreen();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		accelerate(21, 0, 0);
		waitFor("six bounces", 5000, () -> timesPlayed(R.raw.thermalbounce) == 6);
		List<ShadowSoundPool.Playback> bounces = sounds().getResourcePlaybacks(R.raw.thermalbounce);
		for (int i = 1; i < bounces.size(); i++) {
			assertTrue(bounces.get(i).leftVolume <= bounces.get(i - 1).leftVolume);
		}
		// A jolt of 21 gives six bounces, each no louder than the one before, with the last below
		// a quarter of the first.
		assertTrue(bounces.get(5).leftVolume < bounces.get(0).leftVolume / 4);
	}

	@Test
	public void itsHelpShowsTheFirstTimeItIsDrawnOnly() {
		chooseWeapon(1);
		// With the flag at 0 the detonator's help shows on the first draw; after a return, no
		// dialog shows.
		settings().edit().putInt("first_time_blaster", 0).commit();
		launch();
		drawFrame();
		assertEquals(activity.getString(R.string.helpThermal),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowDialog.reset();
		returnToScreen();
		drawFrame();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
