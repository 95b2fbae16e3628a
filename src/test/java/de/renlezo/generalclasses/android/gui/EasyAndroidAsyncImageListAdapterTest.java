package de.renlezo.generalclasses.android.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.renlezo.hacking_and_developing_keyboard.R;

@RunWith(RobolectricTestRunner.class)
public class EasyAndroidAsyncImageListAdapterTest {
	/** Lets background tasks run and their results reach the main looper. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	@Test
	public void showsLabelsAndLoadsEachImageInTheBackground() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int placeholder = android.R.drawable.ic_menu_help;
		EasyAndroidAsyncImageListAdapter adapter = new EasyAndroidAsyncImageListAdapter(activity, R.layout.list_view_row_prefefined_look,
				R.id.image, R.id.text, placeholder, Arrays.asList(new Pair<Integer, String>(R.drawable.icon_hacking_and_developing_version, "icon"),
						new Pair<Integer, String>(null, "none")));
		assertEquals(2, adapter.getCount());
		assertEquals("none", adapter.getItem(1));

		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals("icon", ((TextView) row.findViewById(R.id.text)).getText().toString());
		final ImageView image = (ImageView) row.findViewById(R.id.image);
		assertEquals(placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != placeholder);
		Bitmap expected = EasyAndroidGUIUtil.loadImage(activity.getResources(), R.drawable.icon_hacking_and_developing_version);
		assertTrue(expected.sameAs(((BitmapDrawable) image.getDrawable()).getBitmap()));

		assertSame(row, adapter.getView(1, row, null));
		assertEquals("none", ((TextView) row.findViewById(R.id.text)).getText().toString());
		waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == placeholder);
	}
}
