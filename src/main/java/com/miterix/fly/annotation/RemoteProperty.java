/*
 * Runtime field annotation with an optional name and a ReturnType defaulting to JSON.
 */
package com.miterix.fly.annotation;

import com.miterix.fly.ReturnType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 外部对象属性
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface
RemoteProperty {

	String name() default "";

	ReturnType type() default ReturnType.JSON;
}
