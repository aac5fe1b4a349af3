package com.miterix.fly.web;

/**
 * A request whose parameters can not be handled.
 */
public class BadRequestException extends WebException {

	private static final long serialVersionUID = -3139645520487390237L;

	public BadRequestException(String msg) {
		super(msg);
	}

	public BadRequestException(String msg, Throwable t) {
		super(msg, t);
	}
}
