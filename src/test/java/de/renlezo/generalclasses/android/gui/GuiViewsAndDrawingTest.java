package de.renlezo.generalclasses.android.gui;

import static de.renlezo.hacking_and_developing_keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardKey;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardOptions;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardService;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardUtil;
import de.renlezo.hacking_and_developing_keyboard.BrightKeyboardView;
import de.renlezo.hacking_and_developing_keyboard.KeyboardHarness;
import de.renlezo.hacking_and_developing_keyboard.Look;
import de.renlezo.hacking_and_developing_keyboard.TemplatesActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * EasyImageView buttons, text input dialogs, toasts, wrapped text and key images, with real
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuiViewsAndDrawingTest {

	@Test
	public void templateIsAddedThroughTheImageButtonAndTwoTextInputs() throws Exception {
		TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
		EasyImageView add = find(activity.getWindow().getDecorView(), EasyImageView.class);
		assertEquals((int) EasyAndroidGUIUtil.getPixelWidthForCM(activity, 0.9f), add.getWidth());
		assertEquals((int) EasyAndroidGUIUtil.getPixelHeightForCM(activity, 0.6), add.getHeight());
		Bitmap shot = Bitmap.createBitmap(add.getWidth(), add.getHeight(), Bitmap.Config.ARGB_8888);
		add.draw(new Canvas(shot));
		assertEquals(Color.BLACK, shot.getPixel(0, add.getHeight() / 2));
		assertTrue(Color.alpha(shot.getPixel(add.getWidth() / 2, add.getHeight() / 2)) > 0);

		add.performClick();
		AlertDialog keyDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add Template", shadowOf(keyDialog).getTitle().toString());
		field(keyDialog).setText("brb");
		ok(keyDialog);
		AlertDialog valueDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(keyDialog, valueDialog);
		assertEquals("", field(valueDialog).getText().toString());
		field(valueDialog).setText("be right\nback");
		ok(valueDialog);
		assertEquals("be right\nback", BrightKeyboardOptions.getTemplates(activity).getValue("brb"));
	}

	@Test
	public void toastFromABackgroundThreadOfTheService() throws Exception {
		final BrightKeyboardService service = Robolectric.buildService(BrightKeyboardService.class).create().get();
		FutureTask<Void> task = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				BrightKeyboardUtil.toast(service, "from the background", 3000);
			}
		}, null);
		Thread thread = new Thread(task);
		thread.start();
		task.get();
		idle();
		assertEquals("from the background", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void wrappedTextHeightCountsTheDrawnLines() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		int maxX = 10 + (int) Math.ceil(paint.measureText("one two"));
		final List<String> drawn = new ArrayList<String>();
		Canvas recorder = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				drawn.add(text + "@" + (int) y);
			}
		};
		assertEquals(75, EasyAndroidGUIUtil.drawAndWrapText("one two three\nfour", 10, 20, maxX, 25, recorder, paint, true, false));
		assertEquals(new ArrayList<String>(), drawn);
		assertEquals(75, EasyAndroidGUIUtil.drawAndWrapText("one two three\nfour", 10, 20, maxX, 25, recorder, paint, false, false));
		assertEquals(Arrays.asList("one two@20", "three@45", "four@70"), drawn);

		drawn.clear();
		assertEquals(50, EasyAndroidGUIUtil.drawAndWrapText("one twothree", 10, 20, maxX, 25, recorder, paint, false, true));
		assertEquals(Arrays.asList("one two@20", "three@45"), drawn);
	}

	@Test
	public void keyImageIsScaledIntoTheKeyAndTintedWithTheLook() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		BrightKeyboardKey key = harness.key(BrightKeyboardView.KeyCode.BACKSPACE);
		Bitmap image = (Bitmap) field(key, "labelImage");
		Rect rect = (Rect) field(key, "rect");
		int maxWidth = rect.width() - 2 * (Integer) field(key, "imageLabelMarginX");
		int maxHeight = rect.height() - 2 * (Integer) field(key, "imageLabelMarginY");
		int side = Math.min(maxWidth, maxHeight);
		assertEquals(side + "x" + side, image.getWidth() + "x" + image.getHeight());

		int color = ((Look) field(key, "lookUp")).getForegroundPlainColor();
		int opaque = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				int pixel = image.getPixel(x, y);
				if (Color.alpha(pixel) >= 128) {
					opaque++;
					assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) <= 2 && Math.abs(Color.green(pixel) - Color.green(color)) <= 2 && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 2);
				}
			}
		}
		assertTrue(opaque > side);
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText field(AlertDialog dialog) {
		return find(dialog.getWindow().getDecorView(), EditText.class);
	}
}
