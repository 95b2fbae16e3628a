/*
 * Holds two values and orders pairs by the first value, then by the second; equality and hashing
 * follow the same comparison.
 */
package de.renlezo.generalclasses.bl;

import java.io.Serializable;

/**
 * Contains two objects (attributes).
 */
public class Pair<A, B> implements Comparable<Pair<A ,B>>, Serializable {
	private static final long serialVersionUID = 2219073441191554909L;
	private A first;
    private B second;

    public Pair(A first, B second) {
        super();
        this.first = first;
        this.second = second;
    }

    @SuppressWarnings("unchecked")
	private <K> int compareTo(K value1, K value2){
		if (value1 != null){
	        if (value2 == null){
	   			return 1;
	   		}
    		if (value1 instanceof Comparable<?>){
    			return ((Comparable<K>)value1).compareTo(value2);
    		} else {
    			return (new String("" + value1)).compareTo(new String("" + value2));
    		}
   		} else {
   	        if (value2 != null){
	   			return -1;
	   		}
   		}
		return 0;
   	}

	@Override
	public int compareTo(Pair<A, B> another) {
		int result = 0;
		if (another == null){
			result = 1;
		} else {
			result = compareTo(first, another.first);
			if (result == 0){
				result = compareTo(second, another.second);
			}
		}
		return result;
	}

    public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
    public String toString() {
		return "Pair{" + first + ", " + second + "}";
	}

	/**
	 * Non-Comparable values are hashed by their string form, matching how the helper compares
	 * them.
	 */
	private static int hashOf(Object value){
		if (value == null){
			return 0;
		}
		if (value instanceof Comparable<?>){
			return value.hashCode();
		}
		return ("" + value).hashCode();
	}

	@Override
	public int hashCode() {
		return 31 * hashOf(first) + hashOf(second);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if ((obj != null) && (obj instanceof Pair<?, ?>)){
			Pair<A ,B> another;
			try {
				another = (Pair<A, B>) obj;
			} catch (Exception e){
				return result;
			}
			// Two pairs are equal exactly when the comparison gives 0, e.g. two pairs that both
			// hold null and "x".
			if (compareTo(another) == 0){
				result = true;
			}
		}
		return result;
	}
}
