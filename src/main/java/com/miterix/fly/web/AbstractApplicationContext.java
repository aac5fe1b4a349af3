/*
 * Holds a context's name and answers stage and property lookups. Each value is taken locally when
 * present, otherwise from the parent context, and finally from DEFAULT_STAGE or the caller's
 * default.
 */
package com.miterix.fly.web;

import com.miterix.fly.GenericContext;
import com.miterix.fly.Stage;

public abstract class AbstractApplicationContext extends GenericContext
		implements ApplicationContext {
	public static final Stage DEFAULT_STAGE = Stage.DEVELOPMENT;
	protected String mName;
	private Stage mStage;

	protected AbstractApplicationContext() {
	}

	protected AbstractApplicationContext(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * A stage stored on this context wins; otherwise the parent's getStage is used, which climbs
	 * the chain until some context has one or the root returns DEFAULT_STAGE.
	 */
	public Stage getStage() {
		if (mStage != null) {
			return mStage;
		}
		ApplicationContext parent = getParent();
		return (parent == null) ? DEFAULT_STAGE : parent.getStage();
	}

	public String getProperty(String pn) {
		return getProperty(pn, null);
	}

	/**
	 * A non-null local value wins; otherwise the parent's one-argument getProperty recurses up the
	 * chain, and def is returned only when every level gives null.
	 */
	public String getProperty(String pn, String def) {
		String pv = internalGetProperty(pn);
		if (pv == null) {
			ApplicationContext parent = getParent();
			if (parent != null) {
				pv = parent.getProperty(pn);
			}
		}
		return (pv != null) ? pv : def;
	}

	protected abstract String internalGetProperty(String pn);

}
