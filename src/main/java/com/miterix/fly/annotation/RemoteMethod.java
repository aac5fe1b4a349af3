/*
 * Marks a method as callable from outside; name defaults to empty and the result type to
 * ReturnType.JSON.
 */
package com.miterix.fly.annotation;

import com.miterix.fly.ReturnType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 提供外部调用的方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface
RemoteMethod {

	String name() default "";

	ReturnType type() default ReturnType.JSON;

}
