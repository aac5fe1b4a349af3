/*
 * Runtime type annotation choosing an object's lifetime; WebRpcModule maps each ScopeType to a
 * Scope, defaulting to THREAD.
 */
package com.miterix.fly.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 内外对象范围
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface
Scope {

	ScopeType value() default ScopeType.THREAD;

	public enum ScopeType {
		REQUEST, SESSION, THREAD, SINGLETON;
	}
}
