/*
 * Checks the home-screen widget: the APPWIDGET_UPDATE receiver is BabyCountdownWidget, each new
 * widget shows the time left and the name from settings, and a tap opens the main screen.
 */
package nlb.dev.baby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Test
	public void showsTimeLeftAndOpensMainScreenOnTap() {
		Application app = RuntimeEnvironment.getApplication();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		assertEquals(BabyCountdownWidget.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// With nothing saved the widget counts zero days, shown as past due, and falls back to the
		// name Baby.
		View unset = widgets.getViewFor(widgets.createWidget(BabyCountdownWidget.class, R.layout.widget_layout));
		assertEquals("Past Due Date! til Baby",
				((TextView) unset.findViewById(R.id.widget_textview)).getText().toString());

		MainScreenTest.save(100, "Zoe", 2, 1);
		// A fresh widget is created, so its update reads the saved 100 days: 14 weeks and 2 days.
		View widget = widgets.getViewFor(widgets.createWidget(BabyCountdownWidget.class, R.layout.widget_layout));
		assertEquals("14 weeks and 2 days til Zoe",
				((TextView) widget.findViewById(R.id.widget_textview)).getText().toString());
		// The click fires the pending intent on the widget root; the started activity is recorded
		// on the application.
		widget.findViewById(R.id.widget).performClick();
		assertEquals(BabyCountdownActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
