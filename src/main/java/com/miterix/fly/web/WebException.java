package com.miterix.fly.web;

/**
 * A failure while handling a web request.
 */
public class WebException extends Exception {

	private static final long serialVersionUID = 2907212586734318472L;

	public WebException(String msg) {
		super(msg);
	}

	public WebException(Throwable t) {
		super(t);
	}

	public WebException(String msg, Throwable t) {
		super(msg, t);
	}
}
