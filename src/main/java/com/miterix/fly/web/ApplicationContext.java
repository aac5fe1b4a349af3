/*
 * Named context in a parent chain, offering the deployment stage and string properties with an
 * optional default.
 */
package com.miterix.fly.web;

import com.miterix.fly.Context;
import com.miterix.fly.Stage;

public interface ApplicationContext extends Context {
	public String getName();
	public Stage getStage();
	public ApplicationContext getParent();
	public String getProperty(String pn);
	public String getProperty(String pn, String def);
}
