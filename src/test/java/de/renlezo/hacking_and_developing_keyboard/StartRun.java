package de.renlezo.hacking_and_developing_keyboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run (README): starts the launcher activity, joins the keyboard to its test field, types
 * the text given as -Dtext by touching the keys, prints the field and the key-code log and writes
 * target/start-run.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartRun {

	@Test
	public void run() throws Exception {
		String text = System.getProperty("text", "Hello World, 1+2=3!");
		KeyboardHarness harness = new KeyboardHarness();
		View content = harness.activity.getWindow().getDecorView();
		KeyboardHarness.find(content, CheckBox.class).setChecked(true);
		harness.type(text);
		KeyboardHarness.idle();

		System.out.println("Field: " + harness.text());
		System.out.println("Key-code log:\n" + KeyboardHarness.find(content, EditText.class).getText());

		int width = content.getWidth();
		int height = content.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		content.draw(canvas);
		canvas.translate(0, height - harness.view.getHeight());
		canvas.clipRect(0, 0, width, harness.view.getHeight());
		harness.view.draw(canvas);
		File file = new File("target/start-run.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
