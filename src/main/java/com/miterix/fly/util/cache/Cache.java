package com.miterix.fly.util.cache;

/**
 * cache api interface.
 * 
 */
public interface Cache<K, V> {

  /**
   * get object by key.
   * 
   * @param key
   *          object key.
   * @return return object value, or <code>null</code> if not found.
   */
  V get(K key);

  /**
   * add object.
   * 
   * @param key
   *          object key.
   * @param value
   *          object value.
   */
  void put(K key, V value);

  /**
   * remove object .
   * 
   * @param key
   *          object key.
   */
  void remove(K key);

  /**
   * get object total count.
   * 
   * @return object count.
   */
  int size();

  /**
   * clear total cache.
   */
  void clear();
}
