/*
 * Stand-in for the Facebook SDK (com.facebook.AccessToken): a signed-in user's token. With no
 * account in the stand-in, none is ever issued.
 */
package com.facebook;

public final class AccessToken {
	private AccessToken() {
	}
}
