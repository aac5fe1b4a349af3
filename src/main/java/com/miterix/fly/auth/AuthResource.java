/*
 * Describes a protected call: its package, method name, arguments and reflective Method.
 */
package com.miterix.fly.auth;

import java.lang.reflect.Method;

public interface AuthResource {

	String pkg();

	String method();

	Object[] params();

	Method getMethod();

}
