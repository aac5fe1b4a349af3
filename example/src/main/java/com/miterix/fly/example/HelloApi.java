package com.miterix.fly.example;

import com.miterix.fly.annotation.RemoteMethod;
import com.miterix.fly.annotation.WebRpc;

/**
 * Bound as "helloApi" by the webrpc.packages scan.
 */
@WebRpc
public class HelloApi {

	@RemoteMethod
	public String hello(String name) {
		return "Hello, " + name + "!";
	}
}
