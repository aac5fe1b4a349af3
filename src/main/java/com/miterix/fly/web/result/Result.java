/*
 * Contract for an outcome that writes itself to the servlet response, given the request.
 */
package com.miterix.fly.web.result;

import com.miterix.fly.web.WebException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Result {

	void execute(HttpServletRequest request, HttpServletResponse response) throws IOException, WebException;
}
