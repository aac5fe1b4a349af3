/*
 * Deployment stages; each constant's toString returns the name string stored in its constructor.
 */
package com.miterix.fly;

public enum Stage {
	DEVELOPMENT("DEVELOPMENT"), TESTING("TESTING"), PRODUCTION("PRODUCTION");

	private String mName;
	Stage(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}
}
