package com.miterix.fly.util.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>
 * The Least Frequently Used (LFU) Cache.
 * </p>
 * 
 */
public class LFUCache<K, V> extends AbstractCache<K, V> implements Cache<K, V> {
  /**
   * LFU comparator.
   */
  private final Comparator<Entry> LFU = new Comparator<Entry>() {
    @Override
    public int compare(Entry e1, Entry e2) {
      // Fewer touches sort first; ties go to the older last touch.
      return e1.touches == e2.touches ? Long.compare(e1.lastTouch, e2.lastTouch) : Long.compare(e1.touches, e2.touches);
    }
  };

  /**
   * last touch property is changed.
   */
  private boolean mChanged = false;

  /**
   * key list.
   */
  private List<Entry> mKeyList = new ArrayList<Entry>();

  /**
   * Constructor.
   */
  public LFUCache() {

  }

  /**
   * Constructor.
   * 
   * @param capacity
   *          expected capacity
   * @throws IllegalArgumentException
   *           if capacity <= 0.
   */
  public LFUCache(int capacity) {
    super(capacity);
  }

  @Override
  synchronized public V get(K key) {
    V value = super.get(key);
    if (value != null) {
      // touch entry.
      int ix = mKeyList.indexOf(new Entry(key));
      // Linear search on every hit, so get costs grow with the cache size.
      if (ix != -1)
        mKeyList.get(ix).touch();
      // Marks the list for re-sorting before the next eviction.
      mChanged = true;
    }
    return value;
  }

  @Override
  synchronized public void put(K key, V value) {
    super.put(key, value);
    if (value != null) {
      Entry entry = new Entry(key);
      // A put on an existing key keeps its old touch count.
      if (!mKeyList.contains(entry)) {
        mKeyList.add(entry);
      }
    }
  }

  @Override
  synchronized public void remove(K key) {
    super.remove(key);
    mKeyList.remove(new Entry(key));
  }

  @Override
  synchronized public void clear() {
    super.clear();
    mKeyList.clear();
  }

  @Override
  protected void evict(int x) {
    // Evicts only when the request fits within the current size; otherwise nothing is removed.
    if (x > 0 && x <= size()) {
      // sort entry
      if (mChanged) {
        Collections.sort(mKeyList, getComparator());
      }

      // remove object.
      for (int i = 0; i < x; i++) {
        // Entries at the head of the sorted list are the ones evicted.
        remove(mKeyList.remove(0).key);
      }
    }
  }

  /**
   * get comparator.
   * 
   * @return comparator.
   */
  protected Comparator<Entry> getComparator() {
    return LFU;
  }

  /**
   * cache Entry.
   * 
   */
  class Entry {
    /**
     * the entry key.
     */
    K key;

    /**
     * entry touches count.
     */
    long touches = 1;

    /**
     * last touch entry time.
     */
    long lastTouch = System.currentTimeMillis();

    /**
     * constructor
     * 
     * @param key
     *          the entry key.
     */
    public Entry(K key) {
      this.key = key;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
      // Identity rests on the key alone so lookups by a fresh Entry find the stored one.
      return key.hashCode();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (other == null || !(other instanceof LFUCache.Entry)) {
        return false;
      }
      return key.equals(((Entry) other).key);
    }

    /**
     * touch entry.
     */
    void touch() {
      touches++;
      lastTouch = System.currentTimeMillis();
    }
  }
}
