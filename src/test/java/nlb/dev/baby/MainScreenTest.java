/*
 * Checks what the main countdown screen shows for a due date stored some days ahead, against a
 * 280-day term: time left, time along, progress, size name and picture, and gender colours. The
 * static helpers save, start and text are shared with the other test classes, which seed settings
 * the same way before building a screen.
 */
package nlb.dev.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** Saves settings as Preferences does: a due date daysAhead from today, name, gender, display mode. */
	static SharedPreferences save(int daysAhead, String name, int gender, int howToShow) {
		// Only year, month and day go into DueDate, so the hour of the test run cannot shift the
		// day count.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		// The file name and keys must match what the app reads; commit writes synchronously, so an
		// activity built right after sees the values.
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
		settings.edit().putBoolean("firstTime", false).putString("BabyName", name).putInt("Gender", gender)
				.putInt("HowToShow", howToShow)
				.putLong("DueDate", new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).getTime())
				.commit();
		return settings;
	}

	static BabyCountdownActivity start() {
		return Robolectric.buildActivity(BabyCountdownActivity.class).setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsCountdownSizeAndColoursForSavedDueDate() {
		// 100 days ahead: left is 100 = 14×7+2 and along is 280−100 = 180 = 25×7+5, and the
		// progress bar holds those 180 days. Gender 2 gives the pink colours and mode 1 the week
		// wording.
		save(100, "Zoe", 2, 1);
		BabyCountdownActivity activity = start();
		assertEquals("Countdown to Zoe", text(activity, R.id.tvHeader));
		assertEquals("14 weeks and 2 days", text(activity, R.id.left));
		assertEquals("25 weeks and 5 days", text(activity, R.id.along));
		assertEquals(180, ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("Size of Zoe", text(activity, R.id.tvSizeLbl));
		assertEquals("Eggplant", text(activity, R.id.babySize));
		assertEquals(R.drawable.eggplant,
				shadowOf(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		Context context = activity;
		assertEquals(context.getColor(R.color.pink),
				((ColorDrawable) activity.findViewById(R.id.mainLayout).getBackground()).getColor());
		assertEquals(context.getColor(R.color.darkpink),
				((ColorDrawable) activity.findViewById(R.id.tvSizeLbl).getBackground()).getColor());
	}

	@Test
	public void daysModeShowsPlainDayCounts() {
		// Mode 2 prints the same 100 and 180 as plain day counts.
		save(100, "Zoe", 2, 2);
		BabyCountdownActivity activity = start();
		assertEquals("100 days", text(activity, R.id.left));
		assertEquals("180 days", text(activity, R.id.along));
	}

	@Test
	public void firstLaunchOpensSettingsOnlyOnce() {
		// With no settings the screen queues the settings activity; the second start queues
		// nothing, so the first run must record that the first launch is over.
		BabyCountdownActivity first = start();
		assertEquals(Preferences.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		// No due date saved yet: it falls back to today, which is the due date itself.
		assertEquals("40 weeks", text(first, R.id.along));
		// Zero days left already reads as past due, and 280 days along gives the same last size as
		// 273 does.
		assertEquals("Past Due Date!", text(first, R.id.left));
		assertEquals("Watermelon", text(first, R.id.babySize));
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void adBannerSitsInItsPlaceAndLifecycleRuns() {
		save(100, "Zoe", 2, 1);
		// The banner must be the first child of rlAdView after setup; the test then runs the
		// lifecycle to its end and passes if nothing throws.
		ActivityController<BabyCountdownActivity> controller = Robolectric.buildActivity(BabyCountdownActivity.class).setup();
		RelativeLayout rlAdView = (RelativeLayout) controller.get().findViewById(R.id.rlAdView);
		assertTrue(rlAdView.getChildAt(0) instanceof AdView);
		controller.pause().stop().destroy();
	}

	@Test
	public void weekWordingAndSizeTableEnds() {
		// days ahead -> left, along, size
		Object[][] cases = {
			{7, "1 week", "39 weeks", "Watermelon"},
			{14, "2 weeks", "38 weeks", "Watermelon"},
			{15, "2 weeks and 1 day", "37 weeks and 6 days", "Watermelon"},
			{9, "1 week and 2 days", "38 weeks and 5 days", "Watermelon"},
			{258, "36 weeks and 6 days", "3 weeks and 1 day", "Poppy Seed"},
			{260, "37 weeks and 1 day", "2 weeks and 6 days", "Too Early!"},
			{-7, "Past Due Date!", "41 weeks", "Any day now...!"},
		};
		// Each row re-saves and starts a fresh activity. A whole number of weeks drops the days
		// part (7 → 1 week), and one day is singular (15 → 2 weeks and 1 day). 258 ahead leaves 22
		// along, 3 weeks and 1 day, which is Poppy Seed, while 20 along is still Too Early!. −7
		// gives 287 along, 41 weeks.
		for (Object[] c : cases) {
			save((Integer) c[0], "Zoe", 3, 1);
			BabyCountdownActivity activity = start();
			assertEquals("left " + c[0], c[1], text(activity, R.id.left));
			assertEquals("along " + c[0], c[2], text(activity, R.id.along));
			assertEquals("size " + c[0], c[3], text(activity, R.id.babySize));
		}
	}
}
