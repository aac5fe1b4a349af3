/*
 * Marks a class that WebRpcModule binds under value, or under its lowercased simple name when
 * value is blank.
 */
package com.miterix.fly.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 外部API
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface
WebRpc {

	String value() default "";

}
