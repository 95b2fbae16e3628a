package de.renlezo.hacking_and_developing_keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** What the keyboard draws: the shipped layouts and looks, the settings' skin, the pressed key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardDrawingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyShippedLayoutLoadsWithEveryShippedLookWithoutWarnings() throws Exception {
		assertFalse(BrightKeyboardKeyboard.getInternalLayoutNames().isEmpty());
		assertFalse(BrightKeyboardKeyboard.getAllLookNames().isEmpty());
		for (String layout : BrightKeyboardKeyboard.getInternalLayoutNames()) {
			for (String look : BrightKeyboardKeyboard.getAllLookNames()) {
				List<String> warnings = new ArrayList<String>();
				BrightKeyboardKeyboard keyboard = new BrightKeyboardKeyboard(context, context.getResources(), BrightKeyboardKeyboard.getLookResourceID(look),
						BrightKeyboardKeyboard.getLayoutResourceID(context, layout), null, context.getResources().getDisplayMetrics(), false, 1000, 300, 400, 200,
						null, 0, null, new UserDefinedKeysCollection(), null, warnings);
				assertEquals(layout + " with " + look, "[]", warnings.toString());
				assertFalse(layout, keyboard.getKeysOfCurrentSubLayout().isEmpty());
			}
		}
	}

	@Test
	public void keyboardDrawsTheLookLayoutCustomColourAndCustomImageTheSettingsHold() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		Rect q = plainKey(harness, 'q').getDrawRect();
		Bitmap blackGreen = draw(harness);
		BrightKeyboardOptions.setCurrentLook(context, "black");
		harness.startInput();
		Bitmap black = draw(harness);
		assertEquals(0xFF0A0A0A, blackGreen.getPixel(q.centerX(), q.bottom - 3));
		assertEquals(0xFF262626, black.getPixel(q.centerX(), q.bottom - 3));

		BrightKeyboardOptions.setCustomKeyboardBackgroundColor(context, Color.RED);
		BrightKeyboardOptions.setSkinType(context, BrightKeyboardOptions.SkinType.CUSTOM_COLOR);
		harness.startInput();
		assertEquals(Color.RED, draw(harness).getPixel(0, 0));

		File image = new File(context.getCacheDir(), "background.png");
		Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(image)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BrightKeyboardOptions.setCustomImagePath(context, Uri.fromFile(image).toString());
		BrightKeyboardOptions.setCustomImageTransparancy(context, 0);
		BrightKeyboardOptions.setSkinType(context, BrightKeyboardOptions.SkinType.CUSTOM_IMAGE);
		harness.startInput();
		Bitmap customImage = draw(harness);
		assertEquals(Color.BLUE, customImage.getPixel(0, 0));
		assertEquals("the picture shows through the keys", Color.BLUE, customImage.getPixel(q.centerX(), q.bottom - 3));

		BrightKeyboardOptions.setSkinType(context, BrightKeyboardOptions.SkinType.LOOK);
		BrightKeyboardOptions.setCurrentLayout(context, "us_no_margin", "test");
		harness.startInput();
		assertFalse(draw(harness).sameAs(black));
		assertTrue(plainKey(harness, 'q').getDrawRect().width() > q.width());
	}

	@Test
	public void pressedKeyIsDrawnHighlightedOnceWhenTheSettingAsks() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		BrightKeyboardKey q = plainKey(harness, 'q');
		harness.touch(q);
		Bitmap pressed = draw(harness);
		Bitmap released = draw(harness);
		assertFalse(crop(pressed, q).sameAs(crop(released, q)));

		BrightKeyboardOptions.setHighlightPressedKeys(context, false);
		harness.startInput();
		q = plainKey(harness, 'q');
		harness.touch(q);
		assertTrue(crop(draw(harness), q).sameAs(crop(draw(harness), q)));
	}

	private static BrightKeyboardKey plainKey(KeyboardHarness harness, char plain) throws Exception {
		for (BrightKeyboardKey key : harness.keys()) {
			Character character = key.getChar(BrightKeyboardView.ModifierMode.NONE);
			if (character != null && character == plain) {
				return key;
			}
		}
		throw new AssertionError("No key " + plain);
	}

	private static Bitmap draw(KeyboardHarness harness) {
		Bitmap bitmap = Bitmap.createBitmap(harness.view.getWidth(), harness.view.getHeight(), Bitmap.Config.ARGB_8888);
		harness.view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static Bitmap crop(Bitmap bitmap, BrightKeyboardKey key) {
		Rect rect = key.getDrawRect();
		return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
	}
}
