/*
 * Multimap from keys in sorted order to lists that keep insertion order and allow duplicate
 * values. add creates a key's list on first use; get, contains and toList read from the same map.
 * toString prints keys in order with their values, using given or fixed separators. Keys are
 * ordered by natural ordering, so they must be mutually comparable.
 */
package de.renlezo.generalclasses.bl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class EasySortedMapXToListOfY<X, Y> implements Serializable{
	private static final long serialVersionUID = 2523792503620944609L;
	/**
	 * A list is created only when a value is added under its key.
	 */
	private SortedMap<X, List<Y>> data = new TreeMap<X, List<Y>>();
    
    /**
     * Returns the stored list itself, so a caller's changes alter this map; an absent key gives
     * null.
     */
    public List<Y> get(X key) {
        return this.data.get(key);
    }
    
    public void add(X key, Y value) {
        List<Y> list = this.data.get(key);
        if (list == null) {
            list = new ArrayList<Y>();
            this.data.put(key, list);
        }
        list.add(value);
    }
    
    /**
     * A null key returns false without querying the TreeMap, which rejects null keys under natural
     * ordering.
     */
    public boolean contains(X key, Y value) {
        boolean result = false;
        if (key != null) {
            List<Y> list = this.data.get(key); 
            if(list != null) {
                result = list.contains(value);
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }
    
    /**
     * Flattens in key order and then in insertion order, keeping duplicates: {a:[1,2], b:[1]}
     * gives [1,2,1].
     */
    public List<Y> toList(){
        List<Y> returnList = new ArrayList<Y>();
        for(X key : data.keySet()) {
            returnList.addAll(data.get(key));
        }
        return returnList;
    }
    
    /**
     * Separators go only between keys and between values, while prefix and suffix wrap each one.
     */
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
        // For {a:[1,2], b:[3]} this gives "'a': '1', '2'" and "'b': '3'" on separate lines.
        return this.toString("'", "': ", "\n", "'", "'", ", ");
    }

    
    /**
     * A live view of the map's keys; removing from it removes the entries.
     */
    public Set<X> keySet(){
        return this.data.keySet();
    }

    public void clear() {
        this.data.clear();
    }
}
