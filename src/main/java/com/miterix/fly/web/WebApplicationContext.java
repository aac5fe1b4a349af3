/*
 * Application context that also dispatches actions and builds ActionURL objects from a path, class
 * or action.
 */
package com.miterix.fly.web;

import com.miterix.fly.execution.Action;
import com.miterix.fly.execution.ActionDispatcher;

public interface WebApplicationContext extends ApplicationContext, ActionDispatcher {

	ActionURL createActionURL(String path);

	ActionURL createActionURL(Class<?> actionClass);

	ActionURL createActionURL(Action action);
}
