/*
 * Adapts a RequestHandler into an Action: execute takes the current RequestCycle from
 * ContextHolder and passes it its request and response.
 */
package com.miterix.fly.web;

import com.miterix.fly.execution.Action;

class RequestHandlerAction implements Action {

	private RequestHandler mHandler;

	RequestHandlerAction(RequestHandler handler) {
		mHandler = handler;
	}

	public Object execute() throws Throwable {
		RequestCycle rc = ContextHolder.getRequestCycle();
		return mHandler.handleRequest(rc.getRequest(), rc.getResponse());
	}
}
