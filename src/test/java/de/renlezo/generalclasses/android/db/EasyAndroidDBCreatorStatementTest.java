package de.renlezo.generalclasses.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Node;

public class EasyAndroidDBCreatorStatementTest {

	private static EasyAndroidDBCreatorStatement read(String xml) throws Exception {
		Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		return EasyAndroidDBCreatorStatement.createFromXMLNode(node);
	}

	@Test
	public void splitsStatementsOutsideQuotesAndDropsComments() throws Exception {
		EasyAndroidDBCreatorStatement statement = read("<statement name=\"items\" formatVersion=\"1\" depends=\"a, b\">"
				+ "CREATE TABLE items (name TEXT DEFAULT ';');\n"
				+ "-- a comment; with 'quote\n"
				+ "/* block; ' */ INSERT INTO items VALUES ('x;y',\n 2);\n"
				+ "</statement>");
		assertEquals(Arrays.asList("CREATE TABLE items (name TEXT DEFAULT ';')", "INSERT INTO items VALUES ('x;y',  2)"),
				statement.getStatements());
		assertFalse(statement.dependenciesOk(Collections.singleton("a")));
		assertTrue(statement.dependenciesOk(new TreeSet<String>(Arrays.asList("a", "b"))));
	}

	@Test(expected = Exception.class)
	public void refusesUnknownFormatVersion() throws Exception {
		read("<statement name=\"items\" formatVersion=\"2\">SELECT 1;</statement>");
	}
}
