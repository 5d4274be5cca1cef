/*
 * A Robolectric test runner for this app. It keeps two packages out of Robolectric's instrumenting
 * class loader and turns off the JVM's caching of failed host lookups before any test runs.
 */
package com.obtetec.GetTaxi;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with two packages left to the test JVM's own class path: org.apache.http, so the
 * app gets httpclient 4.5 rather than the few old copies in android-all, and the server stand-in,
 * so every test class talks to the one running instance.
 */
public class HostRunner extends RobolectricTestRunner {
	static {
		// A typed search cancels the one before by an interrupt; a host lookup cut short that way
		// would otherwise be refused again for the next 10 s (networkaddress.cache.negative.ttl).
		java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
	}

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the default per-method configuration and only adds the two exclusions. Classes
		// in those packages come from the JVM's class loader, so their static state is shared by
		// every test class.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquirePackage("standin")
				.build();
	}
}
