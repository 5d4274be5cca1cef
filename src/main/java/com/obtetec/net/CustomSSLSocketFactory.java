/*
 * Adds no behaviour to Apache's SSLSocketFactory. It only exposes the constructor that takes a
 * ready SSLContext and a host-name verifier, so callers can plug both into an Apache HTTP scheme
 * registry.
 */
package com.obtetec.net;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * Apache HTTP socket factory for https that opens its sockets from the given SSLContext (one
 * that trusts the service's own certificate, see SslContextHelper) and checks host names with
 * the given verifier.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	public CustomSSLSocketFactory(SSLContext sslContext, X509HostnameVerifier hostnameVerifier) {
		super(sslContext, hostnameVerifier);
	}
}
