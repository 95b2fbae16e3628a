package de.renlezo.generalclasses.android.bl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import de.renlezo.hacking_and_developing_keyboard.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EasyAndroidUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void givesTheLocalesDateAndTimePatterns() throws Exception {
		assertEquals("MM/dd/yyyy hh:mm:ss a", EasyAndroidUtil.getDateAndTimeFormatString(context, true, false));
		RuntimeEnvironment.setQualifiers("de-rDE");
		assertEquals("dd.MM.yyyy", EasyAndroidUtil.getDateFormatString(context));
		assertEquals("HH:mm", EasyAndroidUtil.getTimeFormatString(context, false, false));
		assertEquals("dd.MM.yyyy HH:mm:ss", EasyAndroidUtil.getDateAndTimeFormatString(context, true, false));
	}

	@Test
	public void savesABitmapAsPNG() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.setPixel(3, 2, Color.BLUE);
		File file = new File(tmp.getRoot(), "image.png");
		EasyAndroidUtil.saveImageAsPNG(bitmap, file);
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap read = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(4, read.getWidth());
		assertEquals(Color.RED, read.getPixel(0, 0));
		assertEquals(Color.BLUE, read.getPixel(3, 2));
		try {
			EasyAndroidUtil.saveImageAsPNG(null, file);
			throw new AssertionError("null bitmap accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void copiesARawResourceToAFileBytesAndAString() throws Exception {
		byte[] expected = Files.readAllBytes(new File("src/main/res/raw/generalclasses_initdb_example.xml").toPath());
		int id = R.raw.generalclasses_initdb_example;
		assertArrayEquals(expected, EasyAndroidUtil.getResourceAsByteArray(context.getResources(), id));
		assertEquals(new String(expected, "UTF-8"), EasyAndroidUtil.getResourceAsString(context.getResources(), id));
		File saved = new File(tmp.getRoot(), "saved.xml");
		EasyAndroidUtil.saveResourceAsFile(context.getResources(), id, saved);
		assertArrayEquals(expected, Files.readAllBytes(saved.toPath()));
		File written = new File(tmp.getRoot(), "written.xml");
		EasyAndroidUtil.writeResourceToFile(context, id, written);
		assertArrayEquals(expected, Files.readAllBytes(written.toPath()));
	}

	@Test
	public void goesToTheHomeScreen() {
		EasyAndroidUtil.goToHomeScreen(context);
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
