/*
 * Lists aop.Interceptor classes for a type or method; WebRpcModule also binds each annotated type
 * through a scoped provider.
 */
package com.miterix.fly.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 拦截器
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface
Interceptor {

	@SuppressWarnings("rawtypes")
	Class<? extends com.miterix.fly.aop.Interceptor>[] value();

}
