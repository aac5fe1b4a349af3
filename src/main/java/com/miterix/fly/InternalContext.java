/*
 * Package-private view of a context's instance lookup by class or name.
 */
package com.miterix.fly;

interface InternalContext {

	Object getInstance(Class cl);
	Object getInstance(String name);
}
