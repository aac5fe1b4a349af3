package com.miterix.fly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class Base64Test {

	// A dynamic action payload must hold no '/', since DispatchFilter cuts the path at the last one.
	@Test
	public void usesUrlSafeAlphabetAndRejectsMalformedInput() throws IOException {
		byte[] data = { (byte) 0xfb, (byte) 0xff, (byte) 0xbf };
		assertEquals("-_-_", Base64.encode(data));
		assertArrayEquals(data, Base64.decode("-_-_"));
		try {
			Base64.decode("a/b*");
			fail();
		} catch (IOException e) {
		}
	}
}
