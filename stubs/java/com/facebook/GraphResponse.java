/*
 * Stand-in for the Facebook SDK (com.facebook.GraphResponse): the reply to a Graph request.
 * The Graph service is not there, so every reply is a failure with no JSON object.
 */
package com.facebook;

public final class GraphResponse {
	GraphResponse() {
	}
}
