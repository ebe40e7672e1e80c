/*
 * Checks the path from the Change Weapon button through the Weapons gallery and back. The gallery
 * writes the chosen position under "Blaster" in Settings and finishes, and the main screen loads
 * the stored weapon when it is shown again. Tests either go through the gallery with pickInGallery
 * or write the setting directly with choose. Both then resume the screen and draw a frame, so that
 * touches use the new weapon's layout, given as fractions of its drawing size.
 */
package com.seltarix.blaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeWeaponTest extends BlasterScreen {

	/** Clicks Change Weapon and opens the gallery that it asks for. */
	private Gallery openGallery() {
		activity.findViewById(R.id.btnChangeWeapon).performClick();
		// The click only queues an intent; the test checks that it names Weapons and builds that
		// activity from it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Weapons.class.getName(), started.getComponent().getClassName());
		Weapons weapons = Robolectric.buildActivity(Weapons.class, started).setup().get();
		return (Gallery) weapons.findViewById(R.id.gallery1);
	}

	private void pickInGallery(int position) {
		Gallery gallery = openGallery();
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		returnToScreen();
		drawFrame();
	}

	private void choose(int position) {
		// Skips the gallery and writes the same key that the gallery writes.
		settings().edit().putInt("Blaster", position).commit();
		returnToScreen();
		drawFrame();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void theGalleryStoresTheChoiceAndTheMainScreenLoadsThatWeapon() {
		chooseWeapon(4);
		launch();
		drawFrame();
		Gallery gallery = openGallery();
		assertEquals(10, gallery.getCount());
		// The gallery opens on the stored choice.
		assertEquals(4, gallery.getSelectedItemPosition());
		tap(490 / 640f, 190 / 320f);

		gallery.performItemClick(gallery.getSelectedView(), 2, 2);
		assertEquals(2, settings().getInt("Blaster", 0));
		// Picking an item both stores it and finishes the gallery.
		assertTrue(((Weapons) gallery.getContext()).isFinishing());

		returnToScreen();
		drawFrame();
		// The newly loaded weapon starts with a full 200 clip.
		assertEquals(200, energyBar().getProgress());
		assertEquals(View.VISIBLE, visibility(R.id.modeSwitch));
		assertEquals(View.GONE, visibility(R.id.stunBtn));
		tap(690 / 1000f, 280 / 400f);
		assertTrue(played(R.raw.a280fire));
		// A shot from weapon 2 costs 4.
		assertEquals(196, energyBar().getProgress());
	}

	@Test
	public void eachWeaponBringsItsOwnSoundsControlsAndAmmoUse() {
		chooseWeapon(0);
		launch();
		choose(4);
		// Weapon 4 has no mode switch, and one shot costs 8, taking 200 to 192.
		assertEquals(View.INVISIBLE, visibility(R.id.modeSwitch));
		tap(490 / 640f, 190 / 320f);
		assertTrue(played(R.raw.dl44fire));
		assertEquals(192, energyBar().getProgress());

		choose(7);
		tap(495 / 640f, 170 / 320f);
		assertTrue(played(R.raw.tuskenfire));
		assertEquals(180, energyBar().getProgress());
	}

	@Test
	public void theDetonatorHidesTheSideBarAndABlasterAfterItLeavesStunMode() {
		chooseWeapon(0);
		launch();
		drawFrame();
		// Stun mode is left on before switching away, to check that it does not carry over.
		activity.findViewById(R.id.stunBtn).performClick();

		pickInGallery(1);
		// Weapon 1 hides the side bar but keeps the Change Weapon button.
		assertEquals(View.GONE, visibility(R.id.linearLayout3));
		assertEquals(View.VISIBLE, visibility(R.id.btnChangeWeapon));

		pickInGallery(0);
		assertEquals(View.VISIBLE, visibility(R.id.linearLayout3));
		assertEquals(R.drawable.stunoff,
				shadowOf(activity.findViewById(R.id.stunBtn).getBackground()).getCreatedFromResId());
		tap(TRIGGER_X, TRIGGER_Y);
		assertTrue(played(R.raw.fire));
		assertFalse(played(R.raw.stun));
	}
}
