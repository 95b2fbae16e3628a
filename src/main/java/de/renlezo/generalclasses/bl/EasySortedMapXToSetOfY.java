/*
 * Multimap from keys in sorted order to sorted sets, so values per key are ordered and duplicates
 * are ignored. add creates a key's set on first use; remove drops a whole key while removeValue
 * drops one value. toString prints keys in order with their values. Keys and values use natural
 * ordering and must be mutually comparable.
 */
package de.renlezo.generalclasses.bl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class EasySortedMapXToSetOfY<X, Y> implements Serializable{
	private static final long serialVersionUID = 2523792503620944609L;
	private SortedMap<X, SortedSet<Y>> data = new TreeMap<X, SortedSet<Y>>();
    
    /**
     * Returns the stored set itself, or null for an absent key.
     */
    public SortedSet<Y> get(X key) {
        return this.data.get(key);
    }
    
    public void add(X key, Y value) {
        SortedSet<Y> set = this.data.get(key);
        if (set == null) {
            set = new TreeSet<Y>();
            this.data.put(key, set);
        }
        set.add(value);
    }
    
    public void remove(X key) {
        this.data.remove(key);
    }

    /**
     * Removing the last value leaves an empty set under the key. size and keySet still count that
     * key, and toString prints it with no values.
     */
    public void removeValue(X key, Y value) {
        SortedSet<Y> set = this.data.get(key);
        if (set != null) {
            set.remove(value);
        }
    }

    public String toString(String keyPrefix, String keySuffix, String keySeparator, String valuePrefix, String valueSuffix, String valueSeparator) {
        StringBuffer sb = new StringBuffer();
        boolean firstKey = true;
        for(X key : this.data.keySet()) {
            if(firstKey) {
                firstKey = false;
            } else {
                sb.append(keySeparator);
            }
            sb.append(keyPrefix);
            sb.append(key);
            sb.append(keySuffix);
            boolean firstValue = true;
            for(Y value : this.data.get(key)) {
                if(firstValue) {
                    firstValue = false;
                } else {
                    sb.append(valueSeparator);
                }
                sb.append(valuePrefix);
                sb.append(value);
                sb.append(valueSuffix);
                
            }
        }
        
        return sb.toString();
    }

    public String toString() {
        // For {a:{2,1}} this prints "'a': '1', '2'", since sets iterate in sorted order.
        return this.toString("'", "': ", "\n", "'", "'", ", ");
    }

    
    public Set<X> keySet(){
        return this.data.keySet();
    }

    public void clear() {
        this.data.clear();
    }

    /**
     * Counts keys, not values, so a key with an empty set still counts.
     */
    public int size() {
        return this.data.size();
    }

    /**
     * A live view of the per-key sets, in key order.
     */
    public Collection<SortedSet<Y>> values() {
        return this.data.values();
    }
}
