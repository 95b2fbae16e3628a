/*
 * Holds key-value pairs in a size-limited cache that evicts the key read least recently. Each
 * successful get stamps its key with a unique read time, which three structures track together:
 * readTimes in sorted order, readTimeToKey and keyToReadTime. put evicts by the oldest stamp, and
 * remove and clear update all four collections together. All public methods are synchronized on
 * the instance, and the TreeMap storage needs keys with a natural ordering.
 */
package de.renlezo.generalclasses.bl;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class EasyCacheMap<K, V> {
	private Map<K, V> data;
	private Map<Long, K> readTimeToKey;
	private Map<K, Long> keyToReadTime;
	private SortedSet<Long> readTimes;
	private int maximumSize;
	
	public EasyCacheMap(int maximumSize) {
		super();
		data = new TreeMap<>();
		readTimeToKey = new TreeMap<>();
		keyToReadTime = new TreeMap<>();
		readTimes = new TreeSet<>();
		this.maximumSize = maximumSize;
	}

	public synchronized V get(K key) {
		V result = null;
		if(key != null) {
			if(data.containsKey(key)) {
				long newReadTime = System.currentTimeMillis();

				Long oldReadTime = keyToReadTime.get(key);
				if(oldReadTime != null) {
					//found an old entry with the key, removing it
					readTimes.remove(oldReadTime);
					readTimeToKey.remove(oldReadTime);
				}
				// Stamps are bumped past the newest existing one so that two reads in the same
				// millisecond never share a key in readTimeToKey.
				if(!readTimes.isEmpty() && newReadTime <= readTimes.last()) {
					newReadTime = readTimes.last() + 1;
				}
				readTimes.add(newReadTime);
				readTimeToKey.put(newReadTime, key);
				keyToReadTime.put(key, newReadTime);
				result = data.get(key);
			} 
		}
		return result;
	}

	
	public synchronized void put(K key, V value) {
		if(key != null) {
			// Only a new key triggers eviction, and a maximumSize of zero or less never fills (see
			// isFull). put gives the key no read stamp, so a key that has never been read is
			// evicted only while no key has a stamp.
			if (isFull() && !data.containsKey(key)) {
				K removeKey;
				if (readTimes.size() != 0) {// we delete the next key, the one which wasn't
											// requested for the longest time
					Long oldestReadTime = readTimes.first();
					removeKey = readTimeToKey.get(oldestReadTime);
					readTimes.remove(oldestReadTime);
					readTimeToKey.remove(oldestReadTime);
				} else {
					//no key has been read yet, we use the first from the set of keys
					removeKey = data.keySet().iterator().next();
				}
				data.remove(removeKey);
				keyToReadTime.remove(removeKey);
			}
			data.put(key, value);
		}
	}

	public synchronized void clear() {
		data.clear();
		readTimes.clear();
		readTimeToKey.clear();
		keyToReadTime.clear();
	}
	
	public synchronized Set<K> keySet() {
		return new TreeSet<K>(data.keySet());
	}

	public synchronized void remove(K key) {
		if(key != null) {
			if(data.containsKey(key)) {
				Long readTime = keyToReadTime.get(key);
				if(readTime != null) {
					readTimes.remove(readTime);
					readTimeToKey.remove(readTime);
					keyToReadTime.remove(key);
				}
				data.remove(key);
			} 
		}
	}


	/**
	 * Lists entries with read stamps from the oldest read to the newest, then the entries that
	 * have never been read.
	 */
	public synchronized String getInfoString() {
		StringBuffer sb = new StringBuffer();
		Set<K> remainingKeySet = keySet();
		for(Long readTime: readTimes) {
			K key = readTimeToKey.get(readTime);
			sb.append("   ");
			sb.append(EasyUtil.toTimeStampString(readTime, EasyUtil.TimeStampFormat.HourMinuteSecond));
			sb.append(": ");
			sb.append(key);
			sb.append(" --> ");
			sb.append(data.get(key));
			sb.append("\n");
			remainingKeySet.remove(key);
		}
		
		for(K key: remainingKeySet) {
			sb.append("    no time: ");
			sb.append(key);
			sb.append(" --> ");
			sb.append(data.get(key));
			sb.append("\n");
		}
		
		return sb.toString();
	}


	public synchronized boolean isFull() {
		return maximumSize > 0 && data.size() >= maximumSize;
	}

	
	public synchronized boolean containsKey(K key) {
		return data.containsKey(key);
	}
	

}
