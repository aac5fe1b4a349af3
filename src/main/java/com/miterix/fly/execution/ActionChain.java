/*
 * Groups a named action with its interceptors and yields an invocation that runs them together.
 */
package com.miterix.fly.execution;

import com.miterix.fly.aop.Interceptor;

public interface ActionChain {
  String getName();
  Action getAction();
  void setAction(Action action);
  Interceptor[] getInterceptors();
  ActionInvocation getInvocation();
}
