// Stand-in for the Facebook SDK 3 graph object that a Graph response carries.
package com.facebook;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject innerJSONObject;

	GraphObject(JSONObject innerJSONObject) {
		this.innerJSONObject = innerJSONObject;
	}

	public JSONObject getInnerJSONObject() {
		return innerJSONObject;
	}
}
