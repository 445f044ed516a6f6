// Stand-in for the Facebook SDK 3 Session. Facebook's sign-in is not rebuilt: there is no login
// screen, openForPublish opens the session at once with the asked permissions, and
// requestNewPublishPermissions grants the asked ones.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;

	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void openForPublish(OpenRequest openRequest) {
		permissions.addAll(openRequest.permissions);
		state = SessionState.OPENED;
		if (openRequest.callback != null) {
			openRequest.callback.call(this, state, null);
		}
	}

	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		for (String permission : newPermissionsRequest.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	/**
	 * Always returns true and ignores its arguments, whereas the SDK's version uses the result to
	 * finish a pending sign-in or permission request.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return true;
	}

	public static class Builder {
		/**
		 * The context is ignored here, whereas the SDK's builder reads the application id from it.
		 */
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}
}
