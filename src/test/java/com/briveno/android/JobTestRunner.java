package com.briveno.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import com.briveno.backend.BackendServer;

import de.greenrobot.event.EventBus;

/**
 * Robolectric, with the backend stand-in started once outside the sandboxes, so that one server serves every test class;
 * and a fresh event bus for each test, so that screens an earlier test left open hear none of its events.
 */
public class JobTestRunner extends RobolectricTestRunner {
	/**
	 * Each test class gets its own runner, so start() runs once per class; JobTestSupport.backend
	 * relies on the one server serving the whole run.
	 */
	public JobTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// before the first sandbox installs its security provider, which the stand-in's HTTPS can't use
			BackendServer.start();
		} catch (Exception e) {
			// A server that can't start fails the whole class at initialization, instead of each
			// test timing out on its calls.
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				// a sandbox that a plain Robolectric test made is reused here (the package alone doesn't tell them apart)
				.doNotAcquirePackage("com.briveno.backend").doNotAcquireClass("com.briveno.backend.BackendServer").build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		super.beforeTest(sandbox, method, bootstrappedMethod);
		// This comes after super.beforeTest, which sets the sandbox up. The field belongs to the
		// sandbox's own copy of EventBus, not to the runner's.
		Field bus = sandbox.bootstrappedClass(EventBus.class).getDeclaredField("defaultInstance");
		bus.setAccessible(true);
		// With no default instance, the next EventBus.getDefault() builds a new bus, so
		// subscribers from an earlier test are gone.
		bus.set(null, null);
	}
}
