/*
 * Gives one request's servlet objects, session, client address and named string lookups, and
 * expands format strings against those lookups.
 */
package com.miterix.fly.web;

import com.miterix.fly.util.StringMap;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestCycle {

	String getName();

	String getRemoteAddress();

	Session getSession();

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	Map<String, StringMap> getModel();

	String format(String format);

	String format(String format, Object[] args);
}
