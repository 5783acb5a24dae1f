package com.dravorix.shineu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravorix.shineu.app.AppConfig;
import com.dravorix.shineu.stubs.Backend;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared test set-up: one backend replacement for the whole run, a fresh AppConfig for each test's
 * application, and a bounded wait for answers that loopj posts to the main looper.
 */
public final class TestSupport {
	private static Backend backend;

	/** Starts the backend once, points the app at it and forgets the previous test's AppConfig. */
	public static Backend setUp() throws Exception {
		if (backend == null) {
			backend = Backend.start(0);
		}
		System.setProperty("shineu.server", backend.baseUrl());
		Field field = AppConfig.class.getDeclaredField("appConfig");
		field.setAccessible(true);
		field.set(null, null);
		AppConfig.getAppConfig(org.robolectric.RuntimeEnvironment.getApplication());
		return backend;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting");
	}
}
