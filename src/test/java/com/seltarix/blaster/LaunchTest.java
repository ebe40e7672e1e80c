/*
 * Covers how the main screen starts and closes. The first test launches with an empty Settings
 * store, so the first-run help shows and weapon 0 loads by default. After an exit and a relaunch
 * no dialog shows, so the first launch must have recorded that the help was seen. The other tests
 * check that the SoundManager is released whether the app closes by back or by finish, and that
 * back does nothing before the first frame.
 */
package com.seltarix.blaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends BlasterScreen {

	@Test
	public void startShowsHelpOnceAskForAnAdAndLoadsTheE11WithAFullClip() {
		// No chooseWeapon here, so the first-run flags are unset and no weapon is stored.
		launch();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.helpBlaster),
				shadowOf(help).getMessage().toString());
		// the ad stand-in reported no ad, which drops the render loop to 10 ms
		assertEquals(10, (int) ReflectionHelpers.getField(activity, "threadFreq"));

		drawFrame();
		assertEquals(200, energyBar().getMax());
		assertEquals(200, energyBar().getProgress());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.modeSwitch).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.stunBtn).getVisibility());
		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.fire));

		activity.exit();
		// The dialog record is cleared, so a null below means the second launch showed none.
		ShadowDialog.reset();
		launch();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backIsIgnoredUntilTheFirstFrameThenClosesTheAppAndReleasesItsSounds() {
		chooseWeapon(0);
		launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed even before a frame is drawn, but the activity keeps running.
		assertTrue(activity.dispatchKeyEvent(back));
		assertFalse(activity.isFinishing());

		drawFrame();
		assertTrue(activity.dispatchKeyEvent(back));
		assertTrue(activity.isFinishing());
		assertEquals(null, ReflectionHelpers.getField(activity, "mSoundManager"));
	}

	@Test
	public void closedAnotherWayItStillStopsItsLoopAndReleasesItsSounds() {
		chooseWeapon(0);
		launch();
		drawFrame();
		// The render thread is kept before closing so that its end can be polled afterwards.
		Thread loop = ReflectionHelpers.getField(activity, "thread");
		activity.finish();
		// finish and the lifecycle steps, without exit, close the screen the way the system would.
		controller.pause().stop().destroy();
		waitFor("the render loop to end", 1000, () -> !loop.isAlive());
		assertEquals(null, ReflectionHelpers.getField(activity, "mSoundManager"));
	}
}
