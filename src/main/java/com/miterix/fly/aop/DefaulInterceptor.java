/*
 * Interceptor whose invoke returns null without calling proceed on the invocation.
 */
package com.miterix.fly.aop;

public class DefaulInterceptor implements Interceptor {

	@Override
	public Object invoke(Invocation invocation) throws Exception {
		return null;
	}

}
