/*
 * Map-backed cache whose public methods are synchronized and whose subclasses choose which entries
 * evict removes. put evicts one entry when adding would pass one and a half times the expected
 * capacity. Each constructor also starts a daemon thread that, every minute, trims the excess over
 * the expected capacity by at most a quarter of the capacity. Both paths hold the cache's monitor,
 * so evict never runs alongside get or put.
 */
package com.miterix.fly.util.cache;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractCache<K, V> implements Cache<K, V> {
  private static final int DEFAULT_CAPACITY = 128;
  private static final long DEFAULT_CHECK_INTERVAL = 60 * 1000L;// 1 min

  /**
   * 缓存容器
   */
  private Map<K, V> mCache;

  /**
   * 期望缓存容量
   */
  private int mCapacity;
  /**
   * 最大缓存容量
   */
  private int mMaxCapacity;

  /**
   * Constructor
   */
  public AbstractCache() {
    this(DEFAULT_CAPACITY);
  }

  /**
   * Constructor
   * 
   * @param capacity
   *          expected capacity
   * @throws IllegalArgumentException
   *           if capacity <= 0.
   */
  public AbstractCache(int capacity) {
    // A zero or negative capacity is rejected before any thread starts.
    if (capacity <= 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }

    mCache = new HashMap<K, V>(capacity);
    mCapacity = capacity;
    // 最大缓存容量1.5倍大小;
    mMaxCapacity = (int) (capacity * 1.5);

    // default check thread
    Thread th = new Thread("LexCacheCheckThread") {
      public void run() {
        while (true) { // 永久运行
          try {
            Thread.sleep(DEFAULT_CHECK_INTERVAL);
          } catch (InterruptedException e) {
          }
          synchronized (AbstractCache.this) {
            // With capacity 128 and 180 entries, min(32, 52) evicts 32; with 100 entries the
            // result is negative and nothing goes; below capacity 4 the quarter is 0, so this
            // thread never evicts.
            int tmp = Math.min(mCapacity / 4, mCache.size() - mCapacity);
            if (tmp > 0) {
              evict(tmp);
            }
          }
        }
      }
    };
    th.setDaemon(true);
    th.start();
  }

  /**
   * @see com.miterix.fly.util.cache.Cache#get(java.lang.Object)
   */
  @Override
  synchronized public V get(K key) {
    if (key == null) {
      throw new NullPointerException("AbstractCache.get():key is null.");
    }
    return mCache.get(key);
  }

  @Override
  synchronized public void put(K key, V value) {
    if (key == null) {
      throw new NullPointerException("AbstractCache.put():key is null.");
    }
    if (value == null) {
      // Null values are never stored, so a null from get means the key is absent.
      return;
    }
    if (mCache.size() + 1 > mMaxCapacity) {
      // Leaves the map at or below the maximum only if the subclass removes an entry here.
      evict(1);
    }
    mCache.put(key, value);
  }

  @Override
  synchronized public void remove(K key) {
    if (key == null) {
      throw new NullPointerException("AbstractCache.evict():key is null.");
    }
    mCache.remove(key);
  }

  @Override
  synchronized public void clear() {
    mCache.clear();
  }

  @Override
  synchronized public int size() {
    return mCache.size();
  }

  /**
   * do clear cache .
   * 
   * @param num
   *          item count.
   */
  protected abstract void evict(int num);
}
