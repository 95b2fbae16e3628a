package de.renlezo.hacking_and_developing_keyboard;

import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered label and text pairs. Entry i belongs to USER_DEFINED_KEY_(i+1): the key shows the label
 * and types the text.
 */
public class UserDefinedKeysCollection {
    private static final String XML_NODE_NAME = "UserDefinedKeysCollection";
    private static final String USER_DEFINED_KEY_NODE_NAME = "userDefinedKey";
    private static final String LABEL_ATTRIBUTE_NAME = "label";
    private List<String> labels = new ArrayList<String>();
    private List<String> texts = new ArrayList<String>();

    public String toXMLString() throws Exception {
        return this.toXMLNode().toString();
    }

    private EasyXMLNode toXMLNode() throws Exception {
        EasyXMLNode result = new EasyXMLNode(XML_NODE_NAME);
        this.addToXMLNode(result);
        
        return result;
    }

    public void addAsSubNode(EasyXMLNode aNode) throws Exception {
        this.addToXMLNode(aNode.addNode(XML_NODE_NAME));
    }

    /**
     * Writes entries in their order, with the text as content and the label as attribute.
     */
    private void addToXMLNode(EasyXMLNode aNode) throws Exception {
        for (int i = 0; i < this.labels.size(); i++) {
            aNode.addNode(USER_DEFINED_KEY_NODE_NAME, this.texts.get(i), LABEL_ATTRIBUTE_NAME, this.labels.get(i));
        }
    }

    public static UserDefinedKeysCollection readAsSubNode(EasyXMLNode aNode) throws Exception {
        return readFromXMLNode(aNode.getFirstChildOrThrowException(XML_NODE_NAME));
    }

    public static UserDefinedKeysCollection readFromXMLString(String aString) throws Exception {
        return readFromXMLNode(EasyXMLNode.read(aString));
    }

    /**
     * The root name must match. Entries are read in document order, and a missing or empty label
     * fails the whole read.
     */
    private static UserDefinedKeysCollection readFromXMLNode(EasyXMLNode aNode) throws Exception {
        UserDefinedKeysCollection result = new UserDefinedKeysCollection();
        if (!XML_NODE_NAME.equals(aNode.getName())) {
            throw new Exception("Wrong root name: '" + aNode.getName() + "'");
        }
        
        for(EasyXMLNode child : aNode.getChildren(USER_DEFINED_KEY_NODE_NAME)) {
            result.add(child.getAttributeAsStringOrException(LABEL_ATTRIBUTE_NAME), child.getContent());
        }
        
        return result;
    }

    public void add(String aLabel, String aText) {
        this.labels.add(aLabel);
        this.texts.add(aText);
    }

    public void set(int aIndex, String aLabel, String aText) {
        this.labels.set(aIndex, aLabel);
        this.texts.set(aIndex, aText);
    }

    public void remove(int aIndex) {
        this.labels.remove(aIndex);
        this.texts.remove(aIndex);
    }

    public int size() {
        return this.labels.size();
    }

    public boolean isEmpty() {
        return this.labels.isEmpty();
    }

    /**
     * Returns null when there is no entry at that index.
     */
    public String getLabel(int aIndex) {
        if((aIndex < 0) || (aIndex >= this.labels.size())) {
            return null;
        }
        return this.labels.get(aIndex);
    }

    /**
     * Returns null when there is no entry at that index.
     */
    public String getText(int aIndex) {
        if((aIndex < 0) || (aIndex >= this.texts.size())) {
            return null;
        }
        return this.texts.get(aIndex);
    }

}
