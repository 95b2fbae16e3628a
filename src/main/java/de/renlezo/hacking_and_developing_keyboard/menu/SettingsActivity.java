package de.renlezo.hacking_and_developing_keyboard.menu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts SettingsFragment. The starting intent is kept, because the fragment reads its
 * showCodeButton extra.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
