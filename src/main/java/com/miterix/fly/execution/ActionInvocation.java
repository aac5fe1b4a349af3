/*
 * Marks invocations of action chains, adding nothing to the Invocation contract.
 */
package com.miterix.fly.execution;

import com.miterix.fly.aop.Invocation;

public interface ActionInvocation extends Invocation{
 
}
