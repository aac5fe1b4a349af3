/*
 * Per-user session with an id, a locale and string attributes.
 */
package com.miterix.fly.web;

import java.util.Locale;

public interface Session {

	String getId();

	Locale getLocale();

	String getAttribute(String key);

	void setAttribute(String key, String value);

	void removeAttribute(String key);
}
