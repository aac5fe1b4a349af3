/*
 * A unit of work that ends an interceptor chain; it may throw any Throwable.
 */
package com.miterix.fly.execution;

public interface Action {
  Object execute() throws Throwable;
}
