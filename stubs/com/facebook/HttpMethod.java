// Stand-in for the Facebook SDK 3 HTTP methods of a Graph request.
package com.facebook;

public enum HttpMethod {
	POST
}
