/*
 * Drives the main screen, loaded with weapon 0, through touches, button clicks and accelerometer
 * events. It reads the results from the energy bar, the sound pool's playback record and the
 * vibrator's last duration. Each test starts from startWithE11, which stores the choice, launches,
 * and draws one frame so that touches land on a laid-out view. Auto fire and reloading run on the
 * app's own threads, so those tests poll with waitFor or sleep instead of idling the looper.
 */
package com.seltarix.blaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Fire, empty click, auto fire, stun, reload and motion fire with the E11 and its 200 clip. */
@RunWith(RobolectricTestRunner.class)
public class BlasterJobsTest extends BlasterScreen {
	/**
	 * The choice must be stored before launch for the screen to load it, and a first frame is
	 * drawn before any touch is sent.
	 */
	@Before
	public void startWithE11() {
		chooseWeapon(0);
		launch();
		drawFrame();
	}

	/**
	 * Gives the drawable resource the button's background was built from, so a test can tell the
	 * mode and stun images apart without reading pixels.
	 */
	private int imageOf(int buttonId) {
		return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void triggerFiresAndAnEmptyClipClicks() {
		// A tap near the top-left corner lies outside the trigger area, so nothing fires and the
		// clip stays at 200.
		tap(0.05f, 0.05f);
		assertFalse(played(R.raw.fire));
		assertEquals(200, energyBar().getProgress());

		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.fire));
		assertEquals(60, vibrated());
		// One shot costs 4, so 200 becomes 196; the forty-nine further taps below bring it to 0
		// after 50 shots in all.
		assertEquals(196, energyBar().getProgress());

		for (int shot = 1; shot < 50; shot++) {
			tap(TRIGGER_X, TRIGGER_Y);
		}
		assertEquals(0, energyBar().getProgress());
		// With the clip at 0 the trigger plays the empty sound instead, so fire stays at 50 plays.
		tap(TRIGGER_X, TRIGGER_Y);
		assertEquals(50, timesPlayed(R.raw.fire));
		assertTrue(played(R.raw.empty));
	}

	@Test
	public void autoModeFiresWhileTheTriggerIsHeld() {
		activity.findViewById(R.id.modeSwitch).performClick();
		assertTrue(played(R.raw.mode));
		assertEquals(R.drawable.automode, imageOf(R.id.modeSwitch));

		touch(MotionEvent.ACTION_DOWN, TRIGGER_X, TRIGGER_Y);
		// In auto mode the held trigger keeps firing on its own; 188 is three shots of 4 taken
		// from 200.
		waitFor("three shots", 2000, () -> energyBar().getProgress() <= 188);
		touch(MotionEvent.ACTION_UP, TRIGGER_X, TRIGGER_Y);
		// Two readings 400 ms apart after release must match, which shows the loop has stopped; a
		// remainder of 0 by 4 shows only whole shots were taken.
		sleep(400);
		int left = energyBar().getProgress();
		sleep(400);
		assertEquals(left, energyBar().getProgress());
		assertEquals(0, left % 4);

		activity.findViewById(R.id.modeSwitch).performClick();
		assertEquals(R.drawable.singlemode, imageOf(R.id.modeSwitch));
		tap(TRIGGER_X, TRIGGER_Y);
		// Back in single mode, one tap takes exactly one shot of 4.
		assertEquals(left - 4, energyBar().getProgress());
	}

	@Test
	public void quickSecondPressesKeepOneAutoFireLoopGoing() {
		activity.findViewById(R.id.modeSwitch).performClick();
		// A quick tap, then a fresh press: the test checks that this does not leave two loops
		// firing at once.
		tap(TRIGGER_X, TRIGGER_Y);
		touch(MotionEvent.ACTION_DOWN, TRIGGER_X, TRIGGER_Y);
		sleep(600);
		int held = energyBar().getProgress();
		waitFor("auto fire to go on while held", 1000, () -> energyBar().getProgress() < held);
		touch(MotionEvent.ACTION_UP, TRIGGER_X, TRIGGER_Y);
		sleep(400);

		tap(TRIGGER_X, TRIGGER_Y);
		// The autoFire flag is read by reflection so that the timed press below starts from a
		// stopped loop.
		waitFor("the release to stop auto fire", 1000, () -> !(boolean) ReflectionHelpers.getField(activity, "autoFire"));
		int before = energyBar().getProgress();
		long start = System.currentTimeMillis();
		touch(MotionEvent.ACTION_DOWN, TRIGGER_X, TRIGGER_Y);
		sleep(900);
		// Shots are counted as energy spent over 4; the bound allows one shot per 150 ms plus 2
		// for timing slack, so a 900 ms hold allows at most 8.
		int shots = (before - energyBar().getProgress()) / 4;
		long heldMs = System.currentTimeMillis() - start;
		touch(MotionEvent.ACTION_UP, TRIGGER_X, TRIGGER_Y);
		assertTrue("one shot per 150 ms", shots <= heldMs / 150 + 2);
	}

	@Test
	public void stunModeStunsInsteadOfFiring() {
		View stunButton = activity.findViewById(R.id.stunBtn);
		stunButton.performClick();
		assertTrue(played(R.raw.stuncharge));
		assertEquals(R.drawable.stunon, imageOf(R.id.stunBtn));

		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.stun));
		assertFalse(played(R.raw.fire));
		// A stun costs 40, taking 200 to 160, and vibrates for 150 ms instead of 60.
		assertEquals(160, energyBar().getProgress());
		assertEquals(150, vibrated());

		// A second click turns stun off, and the trigger fires again.
		stunButton.performClick();
		assertTrue(played(R.raw.boot));
		assertEquals(R.drawable.stunoff, imageOf(R.id.stunBtn));
		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.fire));
	}

	/**
	 * Fires once so that the clip is below full, runs the given reload, then expects the recharge
	 * sound at once and the full sound with a 200 clip within 4 s.
	 */
	private void assertRecharges(Runnable reload) {
		sounds().clearPlayed();
		tap(TRIGGER_X, TRIGGER_Y);
		reload.run();
		assertTrue(played(R.raw.recharge));
		waitFor("a full clip", 4000, () -> played(R.raw.full));
		assertEquals(200, energyBar().getProgress());
	}

	@Test
	public void energyBarClipAndShakeEachRechargeTheClip() {
		// With a full clip, a click on the energy bar plays no recharge.
		energyBar().performClick();
		assertFalse(played(R.raw.recharge));

		assertRecharges(() -> energyBar().performClick());
		assertRecharges(() -> tap(CLIP_X, CLIP_Y));
		assertRecharges(() -> accelerate(0, 23, 0));
	}

	@Test
	public void aThrustFiresOnceUntilThePhoneSettles() {
		// An x reading of 11 fires once, and a stronger 20 while the phone still moves does not
		// fire again; only after a zero reading does the next thrust fire, so two shots leave 200
		// − 8 = 192.
		accelerate(11, 0, 0);
		assertEquals(1, timesPlayed(R.raw.fire));
		accelerate(20, 0, 0);
		assertEquals(1, timesPlayed(R.raw.fire));
		accelerate(0, 0, 0);
		accelerate(20, 0, 0);
		assertEquals(2, timesPlayed(R.raw.fire));
		assertEquals(192, energyBar().getProgress());
	}

	@Test
	public void soundVolumeIsTheMusicStreamsShareScaledByTheVolumeModifier() {
		// With the music stream at 9 of 15, start with no modifier plays at 9/15 = 0.6 and a
		// modifier of 0.5 gives 0.3; the SoundManager is built here apart from any activity.
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		shadowOf(audio).setStreamMaxVolume(15);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		SoundManager soundManager = new SoundManager();
		soundManager.initSounds(context());
		soundManager.addSound(3, R.raw.full);
		soundManager.start(3, 0);
		soundManager.start(3, 0, 0.5f);

		SoundPool pool = ReflectionHelpers.getField(soundManager, "mSoundPool");
		java.util.List<ShadowSoundPool.Playback> playbacks = shadowOf(pool).getResourcePlaybacks(R.raw.full);
		assertEquals(0.6f, playbacks.get(0).leftVolume, 1e-6);
		assertEquals(0.3f, playbacks.get(1).rightVolume, 1e-6);
	}
}
