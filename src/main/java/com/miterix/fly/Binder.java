/*
 * Starts a binding keyed either by class or by name string.
 */
package com.miterix.fly;

public interface Binder {
    BindingBuilder bind(Class<?> clazz);
    BindingBuilder bind(String name);
}
