package de.renlezo.hacking_and_developing_keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TemplateCollectionTest {

	@Test
	public void xmlRoundTripKeepsTemplatesByLength() throws Exception {
		TemplateCollection templates = new TemplateCollection();
		templates.put("sig", "Best regards,\n  Alex & <team>");
		templates.put("todo123", "// TODO");
		templates.put("gone", "removed");
		templates.remove("gone");

		TemplateCollection read = TemplateCollection.readFromXMLString(templates.toXMLString());

		assertEquals(templates.getAllKeyValuePairs(), read.getAllKeyValuePairs());
		assertEquals("Best regards,\n  Alex & <team>", read.get(3).get("sig"));
		assertNull(read.get(4));
	}

	@Test(expected = Exception.class)
	public void refusesTooShortKey() throws Exception {
		new TemplateCollection().put("ab", "x");
	}
}
