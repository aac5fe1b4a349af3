/*
 * Exposes the library's version string through a static getter.
 */
package com.miterix.fly.web;

public class Version {

	private static final String VERSION = "0.1";

	public static String getVersion() {
		return VERSION;
	}
}
