/*
 * A Robolectric runner that loads the console resources. It reads the build's
 * test_config.properties and replaces its android_resource_apk value with the console_resource_apk
 * value. It then hands the changed properties to DefaultManifestFactory, which builds the manifest
 * for the tests.
 */
package raft.jumpy.android.market_lite;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestFactory;

/** Runs the console build: the resource apk whose jumpy.properties says isOuya=true. */
public class ConsoleRunner extends RobolectricTestRunner {

	public ConsoleRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected ManifestFactory getManifestFactory(Config config) {
		final Properties properties = new Properties();
		try (InputStream in = ConsoleRunner.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			// A read failure stops the runner with an IllegalStateException, so no test runs on
			// the wrong resources.
			throw new IllegalStateException(e);
		}
		// Every other test property keeps its value. Only the apk path changes.
		properties.setProperty("android_resource_apk", properties.getProperty("console_resource_apk"));
		return new DefaultManifestFactory(properties);
	}
}
