package com.miterix.fly.execution;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GenericActionChainTest {

	@Test
	public void chainWithoutInterceptorsRunsItsAction() throws Throwable {
		GenericActionChain chain = new GenericActionChain("a", new Action() {
			public Object execute() {
				return "done";
			}
		});
		assertEquals("done", chain.getInvocation().proceed());
	}
}
