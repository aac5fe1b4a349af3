package com.miterix.fly;

import com.miterix.fly.web.WebException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * How the result of a remote method is written back to the caller.
 */
public enum ReturnType {
	JSON;

	public void process(HttpServletRequest req, HttpServletResponse res, Object result) throws IOException, WebException {
		res.setContentType("application/json; charset=utf-8");
		res.getOutputStream().write(com.miterix.fly.util.JSON.toJSONString(result).getBytes("utf-8"));
	}
}
