/*
 * Finds the app's launcher activity the way a home screen would and runs it through create, start
 * and resume. It then prints the visible non-empty text depth-first, followed by the class of any
 * activity it started on top. It asserts nothing, so it fails only when something throws.
 */
package nlb.dev.baby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start under Robolectric: does a phone launcher's part and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// An installed app always has a signing certificate; Robolectric leaves it out.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.signatures = new Signature[] {new Signature("30820100")};
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first match; with no launcher activity the list is empty and this
		// throws.
		String name = context.getPackageManager().queryIntentActivities(home, 0).get(0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView());
		// Null when setup started no other activity; a first launch with no saved settings opens
		// the settings screen this way.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("== started on top: " + next.getComponent().getClassName());
		}
	}

	private static void print(View view) {
		// A hidden or gone view is skipped with its whole subtree, so only text a user could see
		// is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
