/*
 * Tests the Facebook share button against Session and the posts gathered in Request.FEED: a tap
 * should open a session, post one entry built from the saved settings, and toast success.
 * AsyncTasks run on a private single-thread executor, so each test waits for that thread and then
 * drains the main looper to deliver the callback on the UI thread.
 */
package nlb.dev.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.Request;
import com.facebook.Session;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private final ExecutorService background = Executors.newSingleThreadExecutor();
	private BabyCountdownActivity activity;

	@Before
	public void setUp() {
		// The active session and Request.FEED are static and outlive a test, so both are reset
		// first.
		Session.setActiveSession(null);
		Request.FEED.clear();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The share path logs a key hash from the signing certificate, which Robolectric's package
		// info lacks; the tap test expects a KeyHash: log line.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("nlb.dev.baby").signatures = new Signature[] {new Signature("30820100")};
		MainScreenTest.save(100, "Zoe", 2, 1);
		activity = MainScreenTest.start();
	}

	private void finishBackgroundWork() throws InterruptedException {
		// shutdown lets queued work finish but takes no new tasks, so call this once per test;
		// idling the main looper then runs onPostExecute and its toast.
		background.shutdown();
		assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapSignsInAndPostsToFeed() throws Exception {
		activity.findViewById(R.id.btnFacebook).performClick();
		finishBackgroundWork();
		assertFalse(ShadowLog.getLogsForTag("KeyHash:").isEmpty());
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(1, Request.FEED.size());
		Bundle post = Request.FEED.get(0);
		assertEquals("Baby Zoe is now the size of a Eggplant after 25 weeks and 5 days!", post.getString("message"));
		assertEquals("Baby Countdown", post.getString("name"));
		assertEquals("Tracking Baby's progress thru pregnancy.", post.getString("caption"));
		assertEquals("https://play.google.com/store/apps/details?id=nlb.dev.baby", post.getString("link"));
		assertTrue(post.getString("picture").endsWith("/eggplant.png"));
		assertEquals("Posted successfully!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPublishPermissionIsAskedForFirst() throws Exception {
		// A session opened without permissions is open but lacks publish_actions, so the tap must
		// ask for that permission rather than post.
		Session session = new Session.Builder(activity).build();
		session.openForPublish(new Session.OpenRequest(activity));
		Session.setActiveSession(session);
		activity.findViewById(R.id.btnFacebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Request.FEED.isEmpty());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(session.getPermissions().contains("publish_actions"));

		// Delivering the activity result resumes the share now that the permission is held, and
		// the post goes out.
		activity.onActivityResult(0xface, android.app.Activity.RESULT_OK, null);
		finishBackgroundWork();
		assertEquals(1, Request.FEED.size());
		assertEquals("Posted successfully!", ShadowToast.getTextOfLatestToast());
	}
}
