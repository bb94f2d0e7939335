package com.briveno.android;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.briveno.backend.BackendServer;

/** Robolectric, with the backend stand-in started once outside the sandboxes, so that one server serves every test class. */
public class JobTestRunner extends RobolectricTestRunner {
	public JobTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// before the first sandbox installs its security provider, which the stand-in's HTTPS can't use
			BackendServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.briveno.backend").build();
	}
}
