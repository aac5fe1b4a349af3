/*
 * Holds a named action and its interceptor array, and each getInvocation call builds a fresh
 * invocation that walks the interceptors and then calls the action's execute. Each invocation has
 * its own position counter, so separate invocations do not disturb each other. The action is
 * captured when the invocation is made, so a later setAction affects only invocations created
 * afterwards.
 */
package com.miterix.fly.execution;

import com.miterix.fly.aop.Interceptor;

public class GenericActionChain implements ActionChain{  
  private String mName;
  private Action mAction;
  private Interceptor[] mInterceptors;
  
  /**
   * A chain without interceptors runs its action alone.
   */
  public GenericActionChain(String name,Action action){
    mName = name;
    mAction = action;
    // Empty rather than null, because proceed reads the array's length.
    mInterceptors = new Interceptor[0];
  }
  
  public GenericActionChain(String name,Action action,Interceptor[] interceptors){
    mName = name;
    mAction = action;
    mInterceptors = interceptors;
  }
  
  public String getName(){
    return mName;
  }
  
  public Action getAction(){
    return mAction;
  }
  
  public void setAction(Action action){
    mAction = action;
  }
  
   /**
    * Returns the stored array itself, so changing its elements changes what invocations made later
    * run.
    */
   public Interceptor[] getInterceptors(){
    return mInterceptors;
  }
   
  public ActionInvocation getInvocation(){
   return new InternalActionInvocation(mName,mAction,mInterceptors);
  }
  
  /**
   * Supplies the final step of the walk in AbstractActionInvocation by calling the captured
   * action.
   */
  private static class InternalActionInvocation extends AbstractActionInvocation{
    private Action mAction;
    public InternalActionInvocation(String name,Action action,Interceptor[] interceptors){ 
      super(name,interceptors);
      mAction = action;
    } 
    protected Object invokeAction() throws Throwable{
      return mAction.execute();
    }  
  }
}
