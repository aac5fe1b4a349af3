package com.miterix.fly.util.cache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CacheOrderTest {

	// Entries touched more than 2^31 ms apart: the older sorts first, so it is evicted first.
	private static void olderSortsFirst(LFUCache<String, String> cache) {
		LFUCache<String, String>.Entry older = cache.new Entry("older");
		LFUCache<String, String>.Entry newer = cache.new Entry("newer");
		older.lastTouch = 0;
		newer.lastTouch = (1L << 31) + 1000;
		List<LFUCache<String, String>.Entry> list = new ArrayList<LFUCache<String, String>.Entry>();
		list.add(newer);
		list.add(older);
		Collections.sort(list, cache.getComparator());
		assertSame(older, list.get(0));
	}

	@Test
	public void lfuOrdersEqualTouchCountsByAge() {
		olderSortsFirst(new LFUCache<String, String>());
	}

	@Test
	public void lruOrdersByAge() {
		olderSortsFirst(new LRUCache<String, String>());
	}

	// a and b, and b and c, are touched within 100 ms, a and c are not: the sorted order still holds for every pair.
	@Test
	public void lruOrderHoldsForEveryPair() {
		LRUCache<String, String> cache = new LRUCache<String, String>();
		List<LFUCache<String, String>.Entry> list = new ArrayList<LFUCache<String, String>.Entry>();
		long[][] touches = { { 1120, 1 }, { 1060, 2 }, { 1000, 3 } };
		for (long[] touch : touches) {
			LFUCache<String, String>.Entry entry = cache.new Entry("k" + touch[0]);
			entry.lastTouch = touch[0];
			entry.touches = touch[1];
			list.add(entry);
		}
		Collections.sort(list, cache.getComparator());
		for (int i = 0; i < list.size(); i++)
			for (int j = i + 1; j < list.size(); j++)
				assertTrue(cache.getComparator().compare(list.get(i), list.get(j)) <= 0);
	}

	@Test
	public void concurrentGetsAndPutsKeepKeysAndEntriesTogether() throws Exception {
		final LFUCache<Integer, Integer> cache = new LFUCache<Integer, Integer>(4);
		final Throwable[] failure = new Throwable[1];
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 20000; i++) {
							cache.put(i % 50, i);
							cache.get(i * 7 % 50);
						}
					} catch (Throwable e) {
						failure[0] = e;
					}
				}
			};
			threads[t].start();
		}
		for (Thread th : threads)
			th.join();
		assertNull(failure[0]);
	}
}
