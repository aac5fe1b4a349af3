/*
 * Runtime method annotation naming the auth.Authorization implementation used to check access to
 * that method.
 */
package com.miterix.fly.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 认证注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface
Authorization {
	@SuppressWarnings("rawtypes")
	Class<? extends com.miterix.fly.auth.Authorization> value();
}
