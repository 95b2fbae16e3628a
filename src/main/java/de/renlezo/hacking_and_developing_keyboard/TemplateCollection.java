/*
 * Holds text templates, each a short key that expands into a longer text, in two sorted maps kept
 * in step. One map groups entries by key length, the other holds every key in a single flat map.
 * put and remove update both, get(length) serves the per-length group and getValue the flat map.
 * The XML methods write one template element per entry with the key as attribute, and reading
 * rebuilds the collection through put, so the key length rules also apply to loaded data.
 */
package de.renlezo.hacking_and_developing_keyboard;

import de.renlezo.generalclasses.bl.EasyXMLNode;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class TemplateCollection {
    private static final String XML_NODE_NAME = "TemplateCollection";
    private static final String TEMPLATE_NODE_NAME = "template";
    private static final String KEY_ATTRIBUTE_NAME = "key";
    /**
     * Maps key length to (key to text). A length has an entry only while it holds at least one
     * key.
     */
    private SortedMap<Integer, SortedMap<String, String>> templates = new TreeMap<Integer, SortedMap<String, String>>();
    /**
     * Same entries as templates, flattened and sorted by key.
     */
    private SortedMap<String, String> allKeyValuePairs = new TreeMap<String, String>();

    /**
     * Fills templates directly and then copies it into the flat map, so these sample keys bypass
     * put's length check.
     */
    static public TemplateCollection createDummyInstance() {
        TemplateCollection result = new TemplateCollection();
        result.templates = readDummyValues();
        for (SortedMap<String, String> sub : result.templates.values()) {
            result.allKeyValuePairs.putAll(sub);
        }
        return result;
    }

    private static SortedMap<Integer, SortedMap<String, String>> readDummyValues() {
        SortedMap<Integer, SortedMap<String, String>> result = new TreeMap<Integer, SortedMap<String, String>>();
        SortedMap<String, String> sub = new TreeMap<String, String>();
        sub.put("hbk", "Hello from BrightKeyboard!");
        sub.put("vgp", "Viele Gr\u00fc\u00dfe!\n    Alex");
        result.put(3, sub);
        
        sub = new TreeMap<String, String>();
        sub.put("düdo", "Düsseldorf");
        result.put(4, sub);
        
        return result;
    }

    /**
     * Returns the live map for that key length, or null when no key has that length.
     */
    public SortedMap<String, String> get(int aLength) {
        return this.templates.get(aLength);
    }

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
     * Entries come out ordered by key length and then alphabetically, e.g. both length-3 sample
     * keys before the length-4 one.
     */
    private void addToXMLNode(EasyXMLNode aNode) throws Exception {
        for (SortedMap<String, String> values : this.templates.values()) {
            for (Map.Entry<String, String> valuesEntry : values.entrySet()) {
                aNode.addNode(TEMPLATE_NODE_NAME, valuesEntry.getValue(), KEY_ATTRIBUTE_NAME, valuesEntry.getKey());
            }
        }
    }

    /**
     * Pairs with addAsSubNode: it expects a child named TemplateCollection under the given node.
     */
    public static TemplateCollection readAsSubNode(EasyXMLNode aNode) throws Exception {
        return readFromXMLNode(aNode.getFirstChildOrThrowException(XML_NODE_NAME));
    }

    public static TemplateCollection readFromXMLString(String aString) throws Exception {
        return readFromXMLNode(EasyXMLNode.read(aString));
    }

    private static TemplateCollection readFromXMLNode(EasyXMLNode aNode) throws Exception {
        TemplateCollection result = new TemplateCollection();
        // Both read paths end here, so a document whose root is not TemplateCollection is
        // rejected.
        if (!XML_NODE_NAME.equals(aNode.getName())) {
            throw new Exception("Wrong root name: '" + aNode.getName() + "'");
        }
        
        for(EasyXMLNode child : aNode.getChildren(TEMPLATE_NODE_NAME)) {
            result.put(child.getAttributeAsStringOrException(KEY_ATTRIBUTE_NAME), child.getContent());
        }
        
        return result;
    }

    public SortedMap<String, String> getAllKeyValuePairs() {
        return this.allKeyValuePairs;
    }

    /**
     * Keys of 3 to 10 characters are accepted, both ends inclusive; e.g. "hbk" goes into the
     * length-3 group. An existing key is overwritten in both maps.
     */
    public void put(String aKey, String aValue) throws Exception{
        if(aKey.length() < 3) {
            throw new Exception("key length must be at least 3 characters");
        }
        if(aKey.length() > 10) {
            throw new Exception("key length must be less than 10 characters");
        }
        SortedMap<String, String> sub = this.templates.get(aKey.length());
        if(sub == null) {
            sub = new TreeMap<String, String>();
        }
        sub.put(aKey, aValue);
        this.allKeyValuePairs.put(aKey, aValue);
        this.templates.put(aKey.length(), sub);
        
    }

    /**
     * A key with no group for its length works on a throwaway empty map, removes nothing and
     * leaves templates unchanged. Removing the last key of a length drops that group, so get then
     * returns null.
     */
    public void remove(String aKey) {
        SortedMap<String, String> sub = this.templates.get(aKey.length());
        if(sub == null) {
            sub = new TreeMap<String, String>();
        }
        sub.remove(aKey);
        this.allKeyValuePairs.remove(aKey);
        if(sub.isEmpty()) {
            this.templates.remove(aKey.length());
        }
        else {
            this.templates.put(aKey.length(), sub);
        }
        
    }

    public String getValue(String aKey) {
        return this.allKeyValuePairs.get(aKey);
    }

}
