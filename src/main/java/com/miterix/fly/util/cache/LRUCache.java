package com.miterix.fly.util.cache;

import java.util.Comparator;

/**
 * <p>
 * The Least Recently Used (LRU) Cache.
 * 
 */
public class LRUCache<K, V> extends LFUCache<K, V> implements Cache<K, V> {
	/**
	 * LRU Comparator.
	 */
	private final Comparator<LFUCache<K, V>.Entry> LRU = new Comparator<LFUCache<K, V>.Entry>() {
		@Override
		public int compare(LFUCache<K, V>.Entry e1, LFUCache<K, V>.Entry e2) {
		  // Entries touched in the same 100 ms step are ordered by touch count; otherwise the
		  // older touch sorts first and is evicted first.
		  long step1 = e1.lastTouch / 100, step2 = e2.lastTouch / 100;
			// timestamp error 100ms.
			return step1 == step2 ? Long.compare(e1.touches, e2.touches) : Long.compare(step1, step2);
		}
	};

	/**
	 * Constructor.
	 */
	public LRUCache() {

	}

	/**
	 * Constructor.
	 * 
	 * @param capacity
	 *          capacity
	 * @throws IllegalArgumentException
	 *           if capacity <= 0.
	 */
	public LRUCache(int capacity) {
		super(capacity);
	}

	/**
	 * Keeps all LFU bookkeeping and changes only the eviction order.
	 */
	@Override
	protected Comparator<LFUCache<K, V>.Entry> getComparator() {
		return LRU;
	}
}
