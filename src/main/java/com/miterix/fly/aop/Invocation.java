package com.miterix.fly.aop;

/**
 * 描叙运行body()方法和拦截器各个循环的状态。
 */
public interface Invocation {

  /**
   * 触发下一个循环
   */
  Object proceed() throws Throwable;

}
