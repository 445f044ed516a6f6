/*
 * Drives the settings screen. It loads stored settings into the name field, date picker and radio
 * buttons. On save or back, it checks the due date, writes the settings, finishes, and starts the
 * main screen. It also follows the main screen's menu to settings and to about, using
 * MainScreenTest's save and text helpers to seed and read.
 */
package nlb.dev.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMenuTest {
	private static Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/**
	 * Calendar months are zero-based, as DatePicker.updateDate expects, so no shift is needed.
	 */
	private static void pickDate(Preferences prefs, int daysAhead) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		((DatePicker) prefs.findViewById(R.id.settingsDP))
				.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	@Test
	public void loadsSavedValuesIntoFields() {
		MainScreenTest.save(100, "Zoe", 2, 2);
		Preferences prefs = open();
		// save stored the day 100 ahead, so the picker must show that same calendar day; gender 2
		// and mode 2 must check rbGirl and rbDays.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 100);
		DatePicker dp = (DatePicker) prefs.findViewById(R.id.settingsDP);
		assertEquals("Zoe", ((TextView) prefs.findViewById(R.id.editText1)).getText().toString());
		assertEquals(c.get(Calendar.YEAR), dp.getYear());
		assertEquals(c.get(Calendar.MONTH), dp.getMonth());
		assertEquals(c.get(Calendar.DATE), dp.getDayOfMonth());
		assertTrue(((RadioButton) prefs.findViewById(R.id.rbGirl)).isChecked());
		assertTrue(((RadioButton) prefs.findViewById(R.id.rbDays)).isChecked());
	}

	@Test
	public void saveStoresSettingsAndMainScreenShowsThem() {
		Preferences prefs = open();
		((TextView) prefs.findViewById(R.id.editText1)).setText("Zoe");
		pickDate(prefs, 100);
		((RadioButton) prefs.findViewById(R.id.rbGirl)).setChecked(true);
		((RadioButton) prefs.findViewById(R.id.rbDays)).setChecked(true);
		// The click saves, finishes the screen and queues the main activity; that very intent then
		// builds the main screen, to prove it reads the new values.
		prefs.findViewById(R.id.btnSaveSettings).performClick();

		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		assertEquals("Zoe", settings.getString("BabyName", null));
		// Both radio choices are stored as numbers: rbGirl as Gender 2 and rbDays as HowToShow 2.
		assertEquals(2, settings.getInt("Gender", 0));
		assertEquals(2, settings.getInt("HowToShow", 0));
		assertTrue(prefs.isFinishing());
		Intent main = shadowOf(prefs).getNextStartedActivity();
		assertEquals(BabyCountdownActivity.class.getName(), main.getComponent().getClassName());
		BabyCountdownActivity activity = Robolectric.buildActivity(BabyCountdownActivity.class, main).setup().get();
		assertEquals("Countdown to Zoe", MainScreenTest.text(activity, R.id.tvHeader));
		assertEquals("100 days", MainScreenTest.text(activity, R.id.left));
	}

	@Test
	public void dueDateMustFallWithinNextNineMonths() {
		// days ahead -> accepted; the back key takes the same path as Save
		Object[][] cases = {{0, true}, {279, true}, {280, false}, {-1, false}};
		for (Object[] c : cases) {
			// Clearing the settings and the toast record each round makes contains("DueDate") and
			// the latest toast reflect only this round.
			RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().clear().commit();
			ShadowToast.reset();
			Preferences prefs = open();
			pickDate(prefs, (Integer) c[0]);
			prefs.onBackPressed();
			boolean accepted = (Boolean) c[1];
			assertEquals("stored " + c[0], accepted,
					RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).contains("DueDate"));
			assertEquals("finished " + c[0], accepted, prefs.isFinishing());
			if (accepted) {
				assertNull(ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals("Please choose a date within the next 9 months.", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void menuOpensSettingsAndAbout() {
		MainScreenTest.save(100, "Zoe", 2, 1);
		BabyCountdownActivity activity = MainScreenTest.start();
		// true means the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
		assertEquals(Preferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		About screen = Robolectric.buildActivity(About.class, about).setup().get();
		// Child 0 of content is the root of the inflated about layout, whose first child must hold
		// the app name.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
	}
}
