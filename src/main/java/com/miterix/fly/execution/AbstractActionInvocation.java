/*
 * Runs an array of interceptors around an action: each proceed call hands this invocation to the
 * next interceptor, and past the last one the subclass's invokeAction supplies the result.
 */
package com.miterix.fly.execution;

import com.miterix.fly.aop.Interceptor;

public abstract class AbstractActionInvocation implements ActionInvocation{ 
  private transient int mCurrent = 0; 
  private transient String mName;
  private transient Interceptor[] mInterceptors;
  
  public AbstractActionInvocation(String name,Interceptor[] interceptors){
    mName = name;
    mInterceptors = interceptors;
  } 
  
  public String getName(){
    return mName;
  } 
  
  public Object proceed() throws Throwable {
    if (mCurrent < mInterceptors.length) {
      try{
         // The finally restores the position once the interceptor returns or throws, so with two
         // interceptors the index goes 0, 1, 2 and back to 0.
         return mInterceptors[mCurrent++].invoke(this);
      }finally{
        mCurrent--;
      }
    }else{
      return invokeAction();
    }  
  }
  
  protected abstract Object invokeAction() throws Throwable;
}
