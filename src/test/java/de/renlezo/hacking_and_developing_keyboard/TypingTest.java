package de.renlezo.hacking_and_developing_keyboard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {

	@Test
	public void typesLettersShiftSymbolsDigitsAndSpace() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		harness.type("Hello World, x[0] = 1+2;");
		assertEquals("Hello World, x[0] = 1+2;", harness.text());
	}

	@Test
	public void capitalisesAtTheStartOfASentence() throws Exception {
		KeyboardHarness harness = new KeyboardHarness();
		harness.touchPlain("hi. ok");
		assertEquals("Hi. Ok", harness.text());
	}
}
