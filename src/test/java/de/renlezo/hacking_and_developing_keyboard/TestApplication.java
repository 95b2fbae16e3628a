package de.renlezo.hacking_and_developing_keyboard;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The tests' application (robolectric.properties). Robolectric gives each test new preferences,
 * but BrightKeyboardOptions keeps static caches of them: each test starts with those cleared.
 */
public class TestApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		clearOptionCaches();
	}

	static void clearOptionCaches() {
		try {
			for (String name : new String[] {"cachedSettingsBoolean", "cachedSettingsInt", "cachedSettingsFloat", "cachedSettingsString"}) {
				Field field = BrightKeyboardOptions.class.getDeclaredField(name);
				field.setAccessible(true);
				((Map<?, ?>) field.get(null)).clear();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
