/*
 * Looks up a string by name, with no way to list entries.
 */
package com.miterix.fly.util;

public interface StringMap {
  String get(String name);
}
