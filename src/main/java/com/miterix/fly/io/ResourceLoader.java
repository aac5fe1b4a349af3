/*
 * Finds a resource by name, reporting lookup failures as IOException.
 */
package com.miterix.fly.io;

import java.io.IOException;

public interface ResourceLoader {
  Resource getResource(String name) throws IOException;
}
