package com.miterix.fly.util.cache;

import static org.junit.Assert.assertSame;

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
}
