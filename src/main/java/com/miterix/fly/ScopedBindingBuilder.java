/*
 * Final binding step that picks singleton, thread-local or an explicit Scope.
 */
package com.miterix.fly;

public interface ScopedBindingBuilder {

	void asSingleton();

	void in(Scope scope);

	void asThreadLocal();

}
