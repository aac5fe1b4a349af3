/*
 * Contract for a step that builds a map of named values from the servlet request and response.
 */
package com.miterix.fly.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Prepare {

	Map<String, Object> prepare(HttpServletRequest request, HttpServletResponse response) throws WebException;
}
