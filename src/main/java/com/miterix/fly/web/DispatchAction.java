package com.miterix.fly.web;

/**
 * Callback that runs a named operation; it may throw any Throwable.
 */
public interface DispatchAction {

	public Object execute(String name) throws Throwable;
}
