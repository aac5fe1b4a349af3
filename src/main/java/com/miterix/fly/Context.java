/*
 * Looks up bound types and instances, by class or by name.
 */
package com.miterix.fly;

public interface Context {
	Class<?> getType(String name);

	Object getInstance(Class<?> clazz);

	Object getInstance(String name);
}
