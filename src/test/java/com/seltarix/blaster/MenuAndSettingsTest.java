/*
 * Works the options menu, the Preferences screen and the settings that the main screen reads on
 * return. Menu items are found by title on a freshly built RoboMenu, and started intents are read
 * from the activity's queue instead of being run. Settings change either through the Preferences
 * widgets or by writing the default preferences directly, and they take effect only after
 * returnToScreen restarts the activity. The private "Settings" store holds the weapon and the
 * first-run flags, while the default preferences hold the user options.
 */
package com.seltarix.blaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuAndSettingsTest extends BlasterScreen {

	@Before
	public void startWithE11() {
		chooseWeapon(0);
	}

	/** Builds the options menu as the app does and selects the item with that title. */
	private void select(String title) {
		// A new menu on each call, so each select sees the items exactly as onCreateOptionsMenu
		// builds them.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return;
			}
		}
		// A renamed or missing title fails the test instead of passing silently.
		throw new AssertionError("no menu item " + title);
	}

	private String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * "Options" only queues an intent; Preferences is built from it here so that its widgets can
	 * be read and changed.
	 */
	private Preferences openSettings() {
		select("Options");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(Preferences.class, started).setup().get();
	}

	@Test
	public void optionsMenuShowsHelpAndChangelogAndStartsSettingsMailAndMarket() {
		launch();
		drawFrame();
		select("Help!");
		assertEquals(activity.getString(R.string.helpBlaster), latestMessage());
		// While help shows, BlasterView labels its areas on the canvas.
		assertTrue(drewText(drawFrame(), "Trigger"));
		// A tap dismisses the labels, so the next frame draws no "Clip".
		tap(0.05f, 0.05f);
		assertFalse(drewText(drawFrame(), "Clip"));

		select("Changelog");
		AlertDialog whatsNew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.whatsnew), latestMessage());
		whatsNew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog closes only once the main looper has run the click.
		idle();
		assertFalse(whatsNew.isShowing());

		Preferences settings = openSettings();
		// Six preferences, with defaults of vibration on at 60, a clip of 200, and distance,
		// fullscreen and speed off.
		assertEquals(6, settings.getPreferenceScreen().getPreferenceCount());
		assertTrue(((CheckBoxPreference) settings.findPreference("vibration")).isChecked());
		assertEquals("60", ((ListPreference) settings.findPreference("vibration_level")).getValue());
		assertEquals("200", ((ListPreference) settings.findPreference("clip_size")).getValue());
		for (String off : new String[] {"distance", "fullscreen", "speed"}) {
			assertFalse(((CheckBoxPreference) settings.findPreference(off)).isChecked());
		}

		select("Contact");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@developer.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Only a non-empty subject is checked, not its wording.
		assertFalse(mail.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());

		select("Rate");
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.seltarix.blaster", market.getDataString());
	}

	@Test
	public void helpForABlasterWithoutAHelpTextDrawsOnlyTheBoxes() {
		chooseWeapon(4);
		launch();
		drawFrame();
		ShadowDialog.reset();
		// Weapon 4 has no help text, so no dialog appears, but the labelled boxes are still drawn.
		select("Help!");
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(drewText(drawFrame(), "Clip"));
	}

	@Test
	public void settingsTakeEffectOnReturn() {
		launch();
		drawFrame();
		Preferences settings = openSettings();
		((ListPreference) settings.findPreference("clip_size")).setValue("100");
		((ListPreference) settings.findPreference("vibration_level")).setValue("40");
		((CheckBoxPreference) settings.findPreference("fullscreen")).setChecked(true);
		// The widgets save at once, but the screen reads the values only on return: a clip of 100,
		// 40 ms vibration and the fullscreen flag.
		returnToScreen();
		assertEquals(100, energyBar().getMax());
		assertEquals(100, energyBar().getProgress());
		tap(TRIGGER_X, TRIGGER_Y);
		assertEquals(40, vibrated());
		assertTrue(fullscreen());

		settings = openSettings();
		((CheckBoxPreference) settings.findPreference("vibration")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("fullscreen")).setChecked(false);
		returnToScreen();
		// Clears the last duration, so a 0 below proves that a shot with vibration off does not
		// vibrate.
		ShadowVibrator.reset();
		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.fire));
		assertEquals(0, vibrated());
		assertFalse(fullscreen());
	}

	private boolean fullscreen() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/** How long a bolt takes to cross the screen after a trigger touch. */
	private long boltCrossingMs() {
		// Fires, then times how long the fire flag, read by reflection, stays true.
		tap(TRIGGER_X, TRIGGER_Y);
		long start = System.nanoTime();
		waitFor("the bolt to cross", 3000, () -> !(boolean) ReflectionHelpers.getField(activity, "fire"));
		return (System.nanoTime() - start) / 1000000;
	}

	@Test
	public void theSpeedSettingMakesBoltsCrossFaster() {
		launch();
		drawFrame();
		long normal = boltCrossingMs();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("speed", true).commit();
		returnToScreen();
		long fast = boltCrossingMs();
		// The speed setting must more than halve the crossing time.
		assertTrue(fast + " ms against " + normal + " ms", fast * 2 < normal);
	}

	@Test
	public void aNewVersionClearsTheSettingsOnceAndKeepsTheWeaponChoice() {
		// The first launch wipes a stored clip_size of 100, which puts the clip back at 200, but
		// keeps the weapon in Settings; the second launch keeps 100, so the wipe runs once.
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context());
		defaults.edit().putString("clip_size", "100").commit();
		chooseWeapon(4);
		launch();
		assertFalse(defaults.contains("clip_size"));
		assertEquals(200, energyBar().getMax());
		assertEquals(4, settings().getInt("Blaster", 0));

		activity.exit();
		defaults.edit().putString("clip_size", "100").commit();
		launch();
		assertEquals(100, energyBar().getMax());
	}
}
