/*
 * Builds the action chain for a name; the mapping from names to chains belongs to implementations.
 */
package com.miterix.fly.execution;

public interface ActionDispatcher{
  ActionChain createActionChain(String name);
}
