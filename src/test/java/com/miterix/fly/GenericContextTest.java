package com.miterix.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.miterix.fly.web.api.TestApi;

import org.junit.Test;

public class GenericContextTest {

	public interface Greeter {
	}

	public static class Other {
	}

	public static class Service {
		Greeter mGreeter;
		Other mOther;

		public Service(Greeter greeter, Other other) {
			mGreeter = greeter;
			mOther = other;
		}
	}

	public static class Broken {
		public Broken() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	public void buildsUnboundClassWithBoundAndNewArguments() {
		final Greeter greeter = new Greeter() {
		};
		GenericContext ctx = new GenericContext(new Module() {
			public void configure(Binder binder) {
				binder.bind(Greeter.class).toInstance(greeter);
			}
		});
		Service service = (Service) ctx.getInstance(Service.class);
		assertSame(greeter, service.mGreeter);
		assertNotNull(service.mOther);
	}

	@Test
	public void webRpcModuleBindsEveryScopeAndInterceptorClasses() {
		GenericContext ctx = new GenericContext(new WebRpcModule(new String[] { "com.miterix.fly.web.api" }));
		assertNotNull(ctx.getInstance("perRequestApi"));
		// bound in the THREAD scope: one instance for this thread
		assertSame(ctx.getInstance(TestApi.Append.class), ctx.getInstance(TestApi.Append.class));
	}

	@Test
	public void failingConstructorGivesCreationException() {
		try {
			new GenericContext().getInstance(Broken.class);
			fail();
		} catch (CreationException e) {
			assertEquals("Can not create instance by [" + Broken.class.getName() + "()].", e.getMessage());
		}
	}
}
