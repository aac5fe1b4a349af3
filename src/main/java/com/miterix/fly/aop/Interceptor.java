package com.miterix.fly.aop;

import java.io.Serializable;

/**
 * 拦截器
 *
 */
public interface Interceptor extends Serializable {

	/**
	 * 执行方法。
	 * 
	 * @param invocation
	 *            执行链Invocation
	 */
	public abstract Object invoke(Invocation invocation) throws Throwable;
}
