/*
 * Static helpers for reading XML into DOM documents from a URL, file, string or stream, for
 * walking the children of nodes, for building elements, and for writing documents back out as
 * indented UTF-8 text. Each reader's parser factory, DOM or SAX, first passes through a
 * disableExternalEntities overload, and read failures are rethrown as a plain Exception that names
 * the source. The writeToFile and toString methods both go through writeToOutputStream: the first
 * lets it close the stream, the second keeps the buffer open so its bytes can be read. Attribute
 * lookups on a file open a stream and hand it to a SAX pass whose private handler records only the
 * first matching element.
 */
package de.renlezo.generalclasses.bl;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class provides access to some functions that are useful when dealing with XML data.
 */
public class EasyXML {

	/**
	 * Only the items of the given list are checked, not their descendants, and non-element nodes
	 * such as text or comments are skipped. Matching uses the full node name, so a prefixed tag
	 * "a:item" does not match "item".
	 */
	public static List<Element> getElementsWithName(String name, NodeList nodeList) {
		List<Element> elements = new ArrayList<Element>();
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(name)) {
					elements.add((Element)node);
				}
			}
		}
		return elements;
	}

	/**
	 * Uses the same filter as getElementsWithName but stops at the first match in list order, and
	 * returns null rather than throwing when nothing matches.
	 */
	public static Element getElementWithName(String name, NodeList nodeList) {
		int length = nodeList.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(name)) {
					return (Element)node;
				}
			}
		}
		return null;
	}

	/**
	 * Turns off the loading of external entities and DTDs where the parser supports it.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory fact) {
		// The three features share one try, so if the first is rejected the other two are never
		// attempted and the factory is used as configured so far.
		try {
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			//the parser does not support these features
		}
	}

	/**
	 * Turns off the loading of external entities and DTDs where the parser supports it.
	 */
	private static void disableExternalEntities(SAXParserFactory fact) {
		// Catches any Exception because the SAX factory's setFeature can also throw
		// SAXNotRecognizedException and SAXNotSupportedException, not only the configuration
		// exception.
		try {
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			//the parser does not support these features
		}
	}
	
	public static Document getXMLDocument(URL url) throws Exception {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		disableExternalEntities(fact);
		DocumentBuilder builder;
		try {
			builder = fact.newDocumentBuilder();
			// The stream is closed by the inner finally whether parsing succeeds or fails; any
			// failure, including opening the URL, surfaces wrapped with the URL in the message.
			InputStream in = url.openStream();
			try {
				Document returnDocument = builder.parse(in);
				return returnDocument;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new Exception("Could not read data at '"+url+"'", e);
		}
	}

	public static Document getXMLDocument(File file) throws Exception {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		disableExternalEntities(fact);
		DocumentBuilder builder;
		FileInputStream in = null;
		try {
			builder = fact.newDocumentBuilder();
			in = new FileInputStream(file);
			Document returnDocument = builder.parse(in);
			return returnDocument;
		} catch (Exception e) {
			throw new Exception("Could not read data at '"+file.getAbsolutePath()+"'", e);
		} finally {
			// Errors from close are swallowed so they cannot replace the parsed result or the
			// original exception being rethrown.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					//Do not throw this exception
				}
			}
		}
	}

	/**
	 * Delegates to the InputStream overload, so the same entity settings and the same exception
	 * wrapping apply.
	 */
	public static Document getXMLDocument(String xmlDataAsString) throws Exception{
		// The string is encoded as UTF-8 before it is parsed.
		return getXMLDocument(new ByteArrayInputStream(xmlDataAsString.getBytes("UTF-8")));
	}

	/**
	 * Will search the document recursive for the element with the given name. This will only return an element if there is exactly one with that name.
	 */
	public static Node getSingleNode(Document document, String elementName) throws Exception {
		// The tag-name search covers the whole document at every depth, so two id elements under
		// different parents count as two and trigger the second exception.
		NodeList list = document.getElementsByTagName(elementName);
		if (list.getLength() == 0) {
			throw new Exception("There is no node with the name '"+elementName+"' in the document.");
		} else if (list.getLength() > 1) {
			throw new Exception("There is more than one node with the name '"+elementName+"' in the document.");
		} else {
			return list.item(0);
		}
	}

	/**
	 * Only direct children are scanned and, unlike getElementWithName, node type is not filtered,
	 * so a childName of "#text" returns the first text child.
	 */
	public static Node getFirstNode(Node parentNode, String childName) throws Exception {
		NodeList children = parentNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(childName)) {
				return children.item(i);
			}
		}
		throw new Exception("Could not find node with name '"+childName+"' in parent node '"+parentNode.getNodeName()+"'");
	}

	/**
	 * Same lookup as getFirstNode, but a missing child gives null instead of an exception.
	 */
	public static Node getFirstNodeOrNull(Node parentNode, String childName) {
		NodeList children = parentNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(childName)) {
				return children.item(i);
			}
		}
		return null;
	}

	/**
	 * Direct children of any node type, in document order; the list is empty when none match.
	 */
	public static List<Node> getAllNodes(Node parentNode, String childName) {
		List<Node> returnList = new ArrayList<Node>();
		NodeList children = parentNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(childName)) {
				returnList.add(children.item(i));
			}
		}
		return returnList;
	}

	/**
	 * Copies every direct child, including text and comment nodes, not just elements.
	 */
	public static List<Node> getAllNodes(Node parentNode) {
		List<Node> returnList = new ArrayList<Node>();
		NodeList children = parentNode.getChildNodes();
		for (int i=0; i<children.getLength(); i++) {
			returnList.add(children.item(i));
		}
		return returnList;
	}

	/**
	 * Nothing is parsed here, so the factory is not passed through disableExternalEntities; the
	 * new document is empty until createElement(String, Document) gives it a root.
	 */
	public static Document createNewXMLDocument() throws Exception {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new Exception("Could not create new XML document",e);
		}
		Document newDocument = builder.newDocument();
		return newDocument;
	}

	/**
	 * Writes a document to a file.
	 */
	public static void writeToFile(Document doc, File targetFile) throws Exception {
		// The stream is created here and closed by writeToOutputStream because true is passed;
		// FileOutputStream opens without append, so an existing file is overwritten.
		try {
			writeToOutputStream(doc, new FileOutputStream(targetFile), true);
		} catch (Exception e) {
			throw new Exception("Could not write to file '"+targetFile.getAbsolutePath()+"'", e);
		}
	}

	/**
	 * Gets the string value of a node attribute.
	 */
	public static String getAttribute(Node node, String attributeName) {
		// The node must be an Element, since other node types return null from getAttributes; a
		// missing attribute yields null.
		Node returnValue = node.getAttributes().getNamedItem(attributeName);
		return returnValue == null ? null : returnValue.getNodeValue();
	}

	/**
	 * Writes the document to the given output stream.
	 * @param closeOutputStream If the stream shall be closed after it was written
	 */
	public static void writeToOutputStream(Document doc, OutputStream outputStream, boolean closeOutputStream) throws Exception {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tf.newTransformer();
			// With no stylesheet the transformer copies the document unchanged; indent plus the
			// Apache indent-amount key of 4 indents each nesting level by four spaces on
			// transformers that honour that key.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			OutputStreamWriter osw = null;
			BufferedWriter out = null;
			try {
				// The writer is fixed to UTF-8, which matches the transformer's default declared
				// encoding, so the declaration and the bytes agree.
				osw = new OutputStreamWriter(outputStream, "UTF-8");
				out = new BufferedWriter(osw);
				transformer.transform(new DOMSource(doc), new StreamResult(out));
				// Flushing pushes buffered characters into the underlying stream even when it will
				// not be closed, so a caller such as toString sees the complete output.
				out.flush();
			} catch (IOException e) {
				throw new Exception("IO Exception", e);
			} finally {
				try {
					out.flush();
				} catch (Exception e) {
				}
				try {
					// When closeOutputStream is false neither writer is closed, leaving the
					// caller's stream open; closing the BufferedWriter closes the
					// OutputStreamWriter and the stream beneath it.
					if (out != null && closeOutputStream) {
						out.close();
					}
				} catch (IOException e) {
					throw new Exception("IO Exception", e);
				}
			}
		} catch (Exception e) {
			// Every failure, including the "IO Exception" wrappers above, is wrapped once more, so
			// the real cause may sit two levels down the cause chain.
			throw new Exception("Error while writing to output stream",e);
		}
	}

	/**
	 * The caller owns the stream; it is read to the end but not closed here.
	 */
	public static Document getXMLDocument(InputStream in) throws Exception {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		disableExternalEntities(fact);
		DocumentBuilder builder;
		try {
			builder = fact.newDocumentBuilder();
			Document returnDocument = builder.parse(in);
			return returnDocument;
		} catch (Exception e) {
			throw new Exception("Could not read data from input stream",e);
		}
	}

	/**
	 * The element becomes the parent's last child; the parent must belong to doc, otherwise DOM
	 * raises WRONG_DOCUMENT_ERR.
	 */
	public static Element createElement(String elementName, Element parentElement, Document doc) {
		Element element = doc.createElement(elementName);
		parentElement.appendChild(element);
		return element;
	}

	/**
	 * Appends straight to the document, which may hold only one element child, so a second call on
	 * the same document raises HIERARCHY_REQUEST_ERR.
	 */
	public static Element createElement(String elementName, Document doc) {
		Element element = doc.createElement(elementName);
		doc.appendChild(element);
		return element;
	}

	/**
	 * A null value leaves the element empty; otherwise a single text node is added.
	 */
	public static Element createElement(String elementName, Element parentElement, Document doc, String value) {
		Element element = doc.createElement(elementName);
		parentElement.appendChild(element);
		if (value != null) element.setTextContent(value);
		return element;
	}

	public static Element createElement(String elementName, Element parentElement, Document doc, String elementValue, String attributeName1, String attributeValue1) {
		Element element = doc.createElement(elementName);
		parentElement.appendChild(element);
		element.setAttribute(attributeName1, attributeValue1);
		if (elementValue != null) element.setTextContent(elementValue);
		return element;
	}

	/**
	 * If attributeName2 equals attributeName1, the second value overwrites the first and the
	 * element ends up with one attribute.
	 */
	public static Element createAndAdd(String elementName, Element parentElement, Document doc, String elementValue, String attributeName1, String attributeValue1, String attributeName2, String attributeValue2) {
		Element element = doc.createElement(elementName);
		parentElement.appendChild(element);
		element.setAttribute(attributeName1, attributeValue1);
		element.setAttribute(attributeName2, attributeValue2);
		if (elementValue != null) element.setTextContent(elementValue);
		return element;
	}
	
	/**
	 * The same overwrite rule holds across all three names; for example, names "a", "b", "a" leave
	 * two attributes, with "a" holding attributeValueX.
	 */
	public static Element createAndAdd(String elementName, Element parentElement, Document doc, String elementValue, String attributeName1, String attributeValue1, String attributeName2, String attributeValue2, String attributeNameX, String attributeValueX) {
		Element element = doc.createElement(elementName);
		parentElement.appendChild(element);
		element.setAttribute(attributeName1, attributeValue1);
		element.setAttribute(attributeName2, attributeValue2);
		element.setAttribute(attributeNameX, attributeValueX);
		if (elementValue != null) element.setTextContent(elementValue);
		return element;
	}
	
	/**
	 * Returns a sorted map with the selected node attributes
	 * @param file the xml file
	 * @param nodeName which node to use
	 * @param attribueNames the attribute names that are returned
	 * @return a SortedMap the key is the attribute name, the value is the attribute value
	 * @throws Exception if the file could not be found or if there are errors with the XML
	 */
	public static SortedMap<String, String> getNodeAttributes(File file, String nodeName, Collection<String> attribueNames) throws Exception{
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The stream opened here is closed in the finally, and parser failures are rewrapped
			// with the file's absolute path.
			return getNodeAttributes(in, nodeName, attribueNames);
		} catch (Exception e) {
			throw new Exception("Could not parse file '"+file.getAbsolutePath()+"'", e);
		} finally {
			if (in != null) in.close();
		}
	}	
	
	/**
	 * Returns a sorted map with the selected node attributes
	 * @param inputStream the xml data
	 * @param nodeName which node to use
	 * @param attribueNames the attribute names that are returned
	 * @return a SortedMap the key is the attribute name, the value is the attribute value
	 * @throws Exception if there are errors with the XML
	 */
	public static synchronized SortedMap<String, String> getNodeAttributes(InputStream inputStream, String nodeName, Collection<String> attribueNames) throws Exception{
		
		// A fresh handler and parser are built per call; the static synchronized modifier still
		// serializes all callers on the class lock. The result is null when no element named
		// nodeName occurs.
		GetNodeAttributesSAXParserHandler handler = new GetNodeAttributesSAXParserHandler(nodeName, attribueNames);
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		disableExternalEntities(parserFactory);
		SAXParser parser = parserFactory.newSAXParser();
		// Parsing runs to the end of the stream even after the first match, because the handler
		// never stops it; the stream is not closed here.
		parser.parse(inputStream, handler);
		return handler.getResultsMap();
	}

	/**
	 * The buffer is left open so its bytes can be read, and decoding as UTF-8 matches the writer's
	 * encoding.
	 */
	public static String toString(Document document) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeToOutputStream(document, out, false);
		return new String(out.toByteArray(), "UTF-8");
	}
	
	/**
	 * Collects the requested attributes of the first element whose qualified name equals nodeName;
	 * one instance serves one parse.
	 */
	private static class GetNodeAttributesSAXParserHandler extends DefaultHandler{

		/**
		 * Stays null until the first matching element is seen, and remains null if none is, which
		 * is what callers then receive.
		 */
		private SortedMap<String, String> resultsMap = null;
		private String nodeName;
		private Collection<String> attribueNames;

		public GetNodeAttributesSAXParserHandler(String nodeName, Collection<String> attribueNames) {
			this.nodeName = nodeName;
			this.attribueNames = attribueNames;
		}

		/**
		 * Compares the qualified name argument, not the local name. The map is built once, so
		 * later matches are ignored. Every requested name becomes a key, and absent attributes map
		 * to null: names [b, a] on <n a="1"> give {a=1, b=null}, and duplicate names collapse to
		 * one key.
		 */
		public void startElement(String uri, String eleLocalName, String eleName, Attributes attrs) throws SAXException {
			if (nodeName.equals(eleName)) {
				if (resultsMap == null) {
					resultsMap = new TreeMap<String, String>();
					for (String attributeName:attribueNames) {
						resultsMap.put(attributeName, attrs.getValue(attributeName));
					}
				}
			}
		}		
		
		/**
		 * Returns null when no matching element occurred during the parse.
		 */
		public SortedMap<String, String> getResultsMap() {
			return resultsMap;
		}
		
	}
	
}
