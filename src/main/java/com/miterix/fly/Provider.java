/*
 * Produces an object on demand and reports the type it produces.
 */
package com.miterix.fly;

public interface Provider {
    Object get();
    Class<?> getType();
}
