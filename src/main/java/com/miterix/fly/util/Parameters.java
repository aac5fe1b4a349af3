/*
 * Read-only view of named string parameters that can be listed, tested and fetched.
 */
package com.miterix.fly.util;

public interface Parameters {
  String[] getParameterNames();

  boolean hasParameter(String name);

  String getParameter(String name);
}
