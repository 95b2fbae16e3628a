/*
 * Wraps a W3C DOM element together with the document that owns it, so callers can build, read and
 * write XML trees through one object. A root wrapper comes either from the public constructors,
 * which start a fresh document holding one element, or from the static read methods, which parse a
 * file, string or stream and take its document element. Child wrappers come from addNode,
 * getChildren and the getFirstChild methods, and each gets the parent's document, so new elements
 * and attributes are created by the document that owns the tree. Attribute getters tell a missing
 * attribute apart from an empty one. Writing and string output pass the shared document, not the
 * node, so they cover the whole tree even when called on a child.
 */
package de.renlezo.generalclasses.bl;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@TargetApi(Build.VERSION_CODES.FROYO)
public class EasyXMLNode {

	/**
	 * Shared by every wrapper derived from the same root; setAttribute and addNode create their
	 * new DOM objects with it, and DOM rejects inserting nodes made by a different document.
	 */
	private Document document;
	/**
	 * The element this wrapper reads and edits: the document element for a root wrapper, a
	 * descendant element for a child wrapper.
	 */
	private Node node;
	
	public EasyXMLNode(String name) throws Exception {
		this(name, null);
	}
	
	/**
	 * The new element becomes the single top-level child of a fresh document; a null content
	 * leaves it without text, while an empty string sets empty text content.
	 */
	public EasyXMLNode(String name, String content) throws Exception {
		this.document = EasyXML.createNewXMLDocument();

		this.node = document.createElement(name);
		document.appendChild(node);

		if (content != null){
			node.setTextContent(content);
		}
	}
	
	
	/**
	 * These overloads apply the attribute pairs in order, so if a name is repeated the later value
	 * wins, because setAttribute replaces an existing attribute of the same name.
	 */
	public EasyXMLNode(String name, String content, String attributeName1, String attributeValue1) throws Exception {
		this(name, content);
		setAttribute(attributeName1, attributeValue1);
	}

	public EasyXMLNode(String name, String content, String attributeName1, String attributeValue1, String attributeName2, String attributeValue2) throws Exception {
		this(name, content);
		setAttribute(attributeName1, attributeValue1);
		setAttribute(attributeName2, attributeValue2);
	}

	public EasyXMLNode(String name, String content, String attributeName1, String attributeValue1, String attributeName2, String attributeValue2, String attributeName3, String attributeValue3) throws Exception {
		this(name, content);
		setAttribute(attributeName1, attributeValue1);
		setAttribute(attributeName2, attributeValue2);
		setAttribute(attributeName3, attributeValue3);
	}

	public EasyXMLNode(String name, String content, String attributeName1, String attributeValue1, String attributeName2, String attributeValue2, String attributeName3, String attributeValue3, String attributeName4, String attributeValue4) throws Exception {
		this(name, content);
		setAttribute(attributeName1, attributeValue1);
		setAttribute(attributeName2, attributeValue2);
		setAttribute(attributeName3, attributeValue3);
		setAttribute(attributeName4, attributeValue4);
	}


	private EasyXMLNode(Document document) throws Exception{
		this.document = document;
		// a null document is used for child nodes whose fields are assigned afterwards
		if (document != null){
			// The document element of a parsed document is taken as the root node.
			node = document.getDocumentElement();
		}
	}

	/**
	 * Passes the whole shared document, so calling this on a child wrapper still stores the full
	 * tree from its root.
	 */
	public void write(File file) throws Exception{
		EasyXML.writeToFile(document, file);
	}

	/**
	 * Entry name used inside the archive when the caller gives no path.
	 */
	private static final String DEFAULT_PATH_IN_ZIP_FILE = "data";
	public void writeToZip(File file) throws Exception{
    	writeToZip(file, DEFAULT_PATH_IN_ZIP_FILE);
    }
	/**
	 * Creates or overwrites the file with an archive holding exactly one entry, named
	 * pathInZipFile, that contains the serialized document.
	 */
	public void writeToZip(File file, String pathInZipFile) throws Exception{
	       
		ZipOutputStream out = null;
		ZipEntry zipEntry; 
    	
    	try {
	    	out = new ZipOutputStream(new FileOutputStream(file));
			// Level 8 on the 0 to 9 deflate scale, close to the strongest compression.
			out.setLevel(8);
		    zipEntry = new ZipEntry(pathInZipFile);
	        out.putNextEntry(zipEntry);
			
	        // false keeps the zip stream open, because the entry must still be closed and the
	        // archive finished by close in the finally block.
	        write(out, false);

			out.flush();
		    out.closeEntry();
	    	
    	} finally {
    		if (out != null){
    			// Runs even when writing throws; closing the zip stream also closes the
    			// FileOutputStream it wraps.
    			out.close();
    		}
    	}
    }
    
	/**
	 * Only the first entry is parsed and its name is not checked, so an archive written by
	 * writeToZip with any entry path reads back here.
	 */
	public static EasyXMLNode readFromFirstZipEntry(File file) throws Exception {
    	ZipInputStream zin = null;

    	try {
    		zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
    		ZipEntry ze = zin.getNextEntry();
    		if (ze == null){
    			throw new Exception("Zip file contains not entries");
    		}
    		// The zip stream reports end of data at the end of the current entry, so parsing reads
    		// only that first entry.
    		return read(zin);
    		
    	} finally {
			if (zin != null){
				zin.close();
			}
    	}
    }
	

	/**
	 * closeOutputStream is handed on to EasyXML, which decides whether the stream is closed after
	 * writing; writeToZip passes false.
	 */
	public void write(OutputStream outputStream, boolean closeOutputStream) throws Exception{
		EasyXML.writeToOutputStream(document, outputStream, closeOutputStream);
	}

	/**
	 * Each read overload turns the parsed document into a root wrapper through the private
	 * constructor.
	 */
	public static EasyXMLNode read(File file) throws Exception{
		return new EasyXMLNode(EasyXML.getXMLDocument(file));
	}
	
	public static EasyXMLNode read(String string) throws Exception{
		return new EasyXMLNode(EasyXML.getXMLDocument(string));
	}
	
	public static EasyXMLNode read(InputStream inputStream) throws Exception{
		return new EasyXMLNode(EasyXML.getXMLDocument(inputStream));
	}
	
	public String getName(){
		return node.getNodeName();
	}
	
	/**
	 * Returns valueIfMissing when EasyXML reports no attribute (null) and valueIfEmpty when the
	 * value has zero length; with x="" and defaults "a" and "b", the result is "b". A value of
	 * only spaces is not empty and is returned as it is.
	 */
	public String getAttribute(String attributeName, String valueIfMissing, String valueIfEmpty){
		String returnValue = EasyXML.getAttribute(node, attributeName);
		if (returnValue != null){
			if (isEmpty(returnValue)){
				returnValue = valueIfEmpty;
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}

	/**
	 * Non-empty text goes straight to Long.parseLong, so "12" gives 12, while "1.5" or " 12" throw
	 * NumberFormatException instead of falling back to a default.
	 */
	public long getAttributeAsLong(String attributeName, long valueIfMissing, long valueIfEmpty) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		long returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Long.parseLong(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}

	/**
	 * Boolean.parseBoolean does not throw; "TRUE" gives true, and any other text, such as "yes" or
	 * "1", gives false.
	 */
	public boolean getAttributeAsBoolean(String attributeName, boolean valueIfMissing, boolean valueIfEmpty){
		String temp = EasyXML.getAttribute(node, attributeName);
		boolean returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Boolean.parseBoolean(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}

	public int getAttributeAsInt(String attributeName, int valueIfMissing, int valueIfEmpty) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		int returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Integer.parseInt(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}
	
	/**
	 * Strict form: a missing or empty attribute raises an Exception that names the attribute
	 * instead of returning a default.
	 */
	public int getAttributeAsInt(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			return Integer.parseInt(temp);
		}
	}

	/**
	 * Boxed variant of the int getter, so null may be passed as a default and is then returned as
	 * null.
	 */
	public Integer getAttributeAsInteger(String attributeName, Integer valueIfMissing, Integer valueIfEmpty) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		Integer returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Integer.parseInt(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}
	
	
	public long getAttributeAsLong(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			return Long.parseLong(temp);
		}
	}

	public String getAttributeAsStringOrException(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			return temp;
		}
	}

	public boolean getAttributeAsBoolean(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			try{
				boolean returnValue = Boolean.parseBoolean(temp);
				return returnValue;
			} catch (Exception e){
				throw new Exception("Could not convert '" + temp + "' into boolean");
			}
		}
	}

	/**
	 * The attribute is created by the shared document and added through the element's attribute
	 * map, which replaces any attribute of the same name.
	 */
	public void setAttribute(String attributeName, String value){
		NamedNodeMap atts = node.getAttributes();
		Attr att = document.createAttribute(attributeName);
		att.setValue(value);
		atts.setNamedItem(att);
	}
	
	/**
	 * getTextContent joins the text of all descendants, so for an element with child elements the
	 * result includes their text as well.
	 */
	public String getContent(){
		return node.getTextContent();
	}

	/**
	 * setTextContent removes every existing child of the element, child elements included, before
	 * setting the new text.
	 */
	public void setContent(String content){
		node.setTextContent(content);
	}
	
	/**
	 * Each DOM node from EasyXML.getAllNodes is wrapped in a new object sharing this document; the
	 * wrappers are views, so edits through them change this tree.
	 */
	public List<EasyXMLNode> getChildren() throws Exception{
		List<EasyXMLNode> returnList = new ArrayList<EasyXMLNode>();
		List<Node> childNodeList = EasyXML.getAllNodes(node);
		for (Node childDomNode: childNodeList){
			// The cast selects the private Document constructor over the public String one; with a
			// null document both fields stay unset until the next two lines.
			EasyXMLNode childNode = new EasyXMLNode((Document)null);
			childNode.document = document;
			childNode.node = childDomNode;
			
			returnList.add(childNode);
		}
		return returnList;
	}
	
	/**
	 * The lookup and its failure handling are left to EasyXML.getFirstNode; its result is wrapped
	 * as it is returned.
	 */
	public EasyXMLNode getFirstChildOrThrowException(String childName) throws Exception{
		Node node = EasyXML.getFirstNode(this.node, childName);
		EasyXMLNode newNode = new EasyXMLNode((Document)null);
		newNode.node = node;
		newNode.document = document;
		return newNode;
	}

	/**
	 * Returns null rather than a wrapper when no child with that name is found, so callers check
	 * before use.
	 */
	public EasyXMLNode getFirstChildOrNull(String childName) throws Exception{
		Node node = EasyXML.getFirstNodeOrNull(this.node, childName);
		EasyXMLNode newNode;
		if (node == null){
			newNode = null;
		} else {
			newNode = new EasyXMLNode((Document)null);
			newNode.node = node;
			newNode.document = document;
		}
		return newNode;
	}

	
	public List<EasyXMLNode> getChildren(String nodeName) throws Exception{
		List<EasyXMLNode> returnList = new ArrayList<EasyXMLNode>();
		List<Node> childNodeList = EasyXML.getAllNodes(node, nodeName);
		for (Node childDomNode: childNodeList){
			EasyXMLNode childNode = new EasyXMLNode((Document)null);
			childNode.document = document;
			childNode.node = childDomNode;
			
			returnList.add(childNode);
		}
		return returnList;
	}
	
	public EasyXMLNode addNode(String name) throws Exception{
		return addNode(name, null);
	}
	
	/**
	 * The element must be created by the shared document before it can be appended; it goes after
	 * any existing children of this node.
	 */
	public EasyXMLNode addNode(String name, String content) throws Exception{
		EasyXMLNode newNode = new EasyXMLNode((Document)null);
		newNode.document = document;
		
		newNode.node = document.createElement(name);
		node.appendChild(newNode.node);
		
		if (content != null){
			newNode.setContent(content);
		}
		return newNode;
	}
	
	/**
	 * Adds the child first, then sets the attributes on the child, not on this node.
	 */
	public EasyXMLNode addNode(String name, String content, String attribtueName1, String attributeValue1) throws Exception{
		EasyXMLNode newNode = addNode(name,  content);
		newNode.setAttribute(attribtueName1, attributeValue1);
		return newNode;
	}
	
	public EasyXMLNode addNode(String name, String content, String attribtueName1, String attributeValue1, String attribtueName2, String attributeValue2) throws Exception{
		EasyXMLNode newNode = addNode(name,  content);
		newNode.setAttribute(attribtueName1, attributeValue1);
		newNode.setAttribute(attribtueName2, attributeValue2);
		return newNode;
	}
	
	public EasyXMLNode addNode(String name, String content, String attribtueName1, String attributeValue1, String attribtueName2, String attributeValue2, String attribtueName3, String attributeValue3) throws Exception{
		EasyXMLNode newNode = addNode(name,  content);
		newNode.setAttribute(attribtueName1, attributeValue1);
		newNode.setAttribute(attribtueName2, attributeValue2);
		newNode.setAttribute(attribtueName3, attributeValue3);
		return newNode;
	}
	
	public EasyXMLNode addNode(String name, String content, String attribtueName1, String attributeValue1, String attribtueName2, String attributeValue2, String attribtueName3, String attributeValue3, String attribtueName4, String attributeValue4) throws Exception{
		EasyXMLNode newNode = addNode(name,  content);
		newNode.setAttribute(attribtueName1, attributeValue1);
		newNode.setAttribute(attribtueName2, attributeValue2);
		newNode.setAttribute(attribtueName3, attributeValue3);
		newNode.setAttribute(attribtueName4, attributeValue4);
		return newNode;
	}
	
	/**
	 * Serializes the whole shared document through EasyXML, not only this node's subtree.
	 */
	public String createString() throws Exception{
		return EasyXML.toString(document);
	}
	
	/**
	 * Never throws: a failure becomes the text EasyUtil makes from a wrapping Exception, so the
	 * result may be an error report rather than XML.
	 */
	@Override
	public String toString() {
		String returnValue;
		try {
			returnValue = createString();
		} catch (Exception e) {
			returnValue = EasyUtil.toString(new Exception("Error: Could not create String", e));
		}
		return returnValue;
	}

	/**
	 * Numbers and booleans are stored through string concatenation: 3 becomes "3" and true becomes
	 * "true".
	 */
	public void setAttribute(String attributeName, int value){
		setAttribute(attributeName, "" + value);
	}

	public void setAttribute(String attributeName, long value){
		setAttribute(attributeName, "" + value);
	}
	
	/**
	 * Uses Java's default double formatting, so 2.5 gives "2.5" and 1e10 gives "1.0E10", which
	 * Double.parseDouble reads back.
	 */
	public void setAttribute(String attributeName, double value){
		setAttribute(attributeName, "" + value);
	}

	public void setAttribute(String attributeName, float value){
		setAttribute(attributeName, "" + value);
	}
	
	public void setAttribute(String attributeName, boolean value){
		setAttribute(attributeName, "" + value);
	}

	/**
	 * Only zero length counts as empty; the argument must not be null, and every caller in this
	 * class checks for null first.
	 */
	private boolean isEmpty(String string){
		return (string.length() == 0);
	}

	public double getAttributeAsDouble(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			return Double.parseDouble(temp);
		}
	}

	public float getAttributeAsFloat(String attributeName) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		if (temp == null){
			throw new Exception("Attribute '" + attributeName + "' is missing.");
		} else  if (isEmpty(temp)){
			throw new Exception("Attribute '" + attributeName + "' is an empty string ('') ");
		} else {
			return Float.parseFloat(temp);
		}
	}

	public double getAttributeAsDouble(String attributeName, double valueIfMissing, double valueIfEmpty) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		double returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Double.parseDouble(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}

	public float getAttributeAsFloat(String attributeName, float valueIfMissing, float valueIfEmpty) throws Exception{
		String temp = EasyXML.getAttribute(node, attributeName);
		float returnValue;
		if (temp != null){
			if (isEmpty(temp)){
				returnValue = valueIfEmpty;
			} else {
				returnValue = Float.parseFloat(temp);
			}
		} else {
			returnValue = valueIfMissing;
		}
		return returnValue;
	}

	/**
	 * One default serves both the missing case and the empty case.
	 */
	public float getAttributeAsFloat(String attributeName, float valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsFloat(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}

	public double getAttributeAsDouble(String attributeName, double valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsDouble(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}

	public long getAttributeAsLong(String attributeName, long valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsLong(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}

	public int getAttributeAsInt(String attributeName, int valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsInt(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}

	public Integer getAttributeAsInteger(String attributeName, Integer valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsInteger(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}
	
	
	public boolean getAttributeAsBoolean(String attributeName, boolean valueIfMissingOrEmpty) throws Exception{
		return getAttributeAsBoolean(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}

	public String getAttribute(String attributeName, String valueIfMissingOrEmpty){
		return getAttribute(attributeName, valueIfMissingOrEmpty, valueIfMissingOrEmpty);
	}
	
	/**
	 * Compares case sensitively with equals, for example to check a parsed root's name before
	 * reading it.
	 */
	public void assertName(String expectedName) throws Exception{
		if (!getName().equals(expectedName)){
			throw new Exception("Wrong name: '" + getName() + "', expected: '" + expectedName + "'");
		}
	}

	
	
	/**
	 * The default's runtime class chooses the parser, so it must not be null; a null stringValue
	 * returns the default unchanged. An empty string is not treated as missing here: with a String
	 * default it yields "", with an Integer default parseInt throws. With default 0 and text "7"
	 * the result is Integer 7; classes outside the six handled, such as Short, throw.
	 */
	private <K> K convertValue(String stringValue, K valueIfMissingOrEmpty) throws Exception{
		if (valueIfMissingOrEmpty == null){
			throw new Exception("valueIfMissingOrEmpty may not be null (it is needed to determine the return type)");
		}
		if (stringValue != null){
			if (valueIfMissingOrEmpty instanceof String){
				valueIfMissingOrEmpty = (K)stringValue;
			} else if (valueIfMissingOrEmpty instanceof Boolean){
				valueIfMissingOrEmpty = (K)new Boolean(Boolean.parseBoolean(stringValue));
			} else if (valueIfMissingOrEmpty instanceof Integer){
				valueIfMissingOrEmpty = (K)new Integer(Integer.parseInt(stringValue));
			} else if (valueIfMissingOrEmpty instanceof Long){
				valueIfMissingOrEmpty = (K)new Long(Long.parseLong(stringValue));
			} else if (valueIfMissingOrEmpty instanceof Float){
				valueIfMissingOrEmpty = (K)new Float(Float.parseFloat(stringValue));
			} else if (valueIfMissingOrEmpty instanceof Double){
				valueIfMissingOrEmpty = (K)new Double(Double.parseDouble(stringValue));
			} else {
				throw new Exception("Unknown type: " + valueIfMissingOrEmpty.getClass().getName());
			}
		} 
		return valueIfMissingOrEmpty;
	}
	
	/**
	 * Reads each child named childNodeName in the order getChildren returns them, using its text
	 * content or the named attribute. Through getAttribute(name, null) both a missing and an empty
	 * attribute become null and so get the default, but empty text content is passed on as "".
	 */
	public <K> List<K> readChildNodesAsList(String childNodeName, String attributeNameOrNullForContent, K valueIfMissingOrEmpty) throws Exception{
		List<K> result = new ArrayList<K>();
		for (EasyXMLNode childNode: getChildren(childNodeName)){
			String stringValue;
			if (attributeNameOrNullForContent == null){
				stringValue = childNode.getContent();
			} else {			
				stringValue = childNode.getAttribute(attributeNameOrNullForContent, null);
			}
			result.add(convertValue(stringValue, valueIfMissingOrEmpty));
		}
		return result;
	}

	/**
	 * Keys are ordered by the TreeMap's natural ordering, so K must be Comparable, and a repeated
	 * key keeps the value from the later child. When both attribute names are null, key and value
	 * come from the same text content, e.g. text "5" with defaults 0 and "" maps 5 to "5".
	 */
	public <K, V> SortedMap<K, V> readChildNodesAsMap(String childNodeName, String keyAttributeNameOrNullForContent, K keyValueIfMissingOrEmpty, String valueAttributeNameOrNullForContent, V valueValueIfMissingOrEmpty) throws Exception{
		SortedMap<K, V> result = new TreeMap<K, V>();
		for (EasyXMLNode childNode: getChildren(childNodeName)){
			String keyStringValue;
			if (keyAttributeNameOrNullForContent == null){
				keyStringValue = childNode.getContent();
			} else {			
				keyStringValue = childNode.getAttribute(keyAttributeNameOrNullForContent, null);
			}
			String valueStringValue;
			if (valueAttributeNameOrNullForContent == null){
				valueStringValue = childNode.getContent();
			} else {			
				valueStringValue = childNode.getAttribute(valueAttributeNameOrNullForContent, null);
			}
			K keyValue = convertValue(keyStringValue, keyValueIfMissingOrEmpty);
			V valueValue = convertValue(valueStringValue, valueValueIfMissingOrEmpty);
			result.put(keyValue, valueValue);
		}
		return result;
	}
	
}
