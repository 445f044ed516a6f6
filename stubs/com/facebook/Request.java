// Stand-in for the Facebook SDK 3 Graph request. Facebook's Graph server is not rebuilt: a POST to
// "me/feed" from an open session holding publish_actions goes to the in-memory FEED below and is
// answered with the new post's id; anything else is answered with an error.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Request {
	/** The posts that reached the stand-in's feed, each with its parameters as sent. */
	public static final List<Bundle> FEED = Collections.synchronizedList(new ArrayList<Bundle>());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	final Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Response executeAndWait() {
		String refusal = null;
		if (session == null || !session.isOpened()) {
			refusal = "The session is not open.";
		} else if (httpMethod != HttpMethod.POST || !"me/feed".equals(graphPath)) {
			refusal = "Unsupported request: " + httpMethod + " " + graphPath;
		} else if (!session.getPermissions().contains("publish_actions")) {
			refusal = "The user hasn't granted publish_actions.";
		}
		if (refusal != null) {
			return new Response(null, new FacebookRequestError(refusal));
		}
		String id;
		synchronized (FEED) {
			FEED.add(new Bundle(parameters));
			id = "me_" + FEED.size();
		}
		return new Response(new GraphObject(new JSONObject(Collections.singletonMap("id", id))), null);
	}
}
