/*
 * Contract for code that serves a servlet request directly and returns a result object.
 */
package com.miterix.fly.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestHandler {

	Object handleRequest(HttpServletRequest request, HttpServletResponse response) throws WebException, IOException;
}
