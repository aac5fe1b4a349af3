package com.miterix.fly.web.api;

import com.miterix.fly.annotation.Authorization;
import com.miterix.fly.annotation.Interceptor;
import com.miterix.fly.annotation.RemoteMethod;
import com.miterix.fly.annotation.Scope;
import com.miterix.fly.annotation.Scope.ScopeType;
import com.miterix.fly.annotation.WebRpc;
import com.miterix.fly.aop.Invocation;
import com.miterix.fly.auth.AuthResource;
import com.miterix.fly.web.ContextHolder;
import com.miterix.fly.web.RequestCycle;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

@WebRpc
public class TestApi {

	public static boolean BlockedRan;

	@RemoteMethod
	public String echo(String s) {
		return "echo " + s;
	}

	@RemoteMethod(name = "shout")
	public String loud(String s) {
		return s.toUpperCase();
	}

	@RemoteMethod
	public Object fromUrl(Map<String, Object> map) {
		return map.get("a");
	}

	@RemoteMethod
	public String fail(String s) {
		throw new IllegalStateException("bad \"" + s + "\" {#param.id}\n");
	}

	@RemoteMethod
	@Authorization(Deny.class)
	public String secret() {
		return "secret";
	}

	@RemoteMethod
	public String arrays() {
		HttpServletRequest req = ContextHolder.getRequestCycle().getRequest();
		return req.getParameter("k") + " " + String.join(",", req.getParameterValues("m"));
	}

	@RemoteMethod
	public String remember(String value) {
		ContextHolder.getRequestCycle().getSession().setAttribute("key", value);
		return value;
	}

	@RemoteMethod
	public String recall() {
		return ContextHolder.getRequestCycle().format("{0}{#session.key}", new Object[] { "session:" });
	}

	@RemoteMethod
	@Interceptor({ Append.class, Wrap.class })
	public String traced(String s) {
		return s;
	}

	@RemoteMethod
	@Interceptor(Replace.class)
	public String blocked() {
		BlockedRan = true;
		return "ran";
	}

	public static class Deny implements com.miterix.fly.auth.Authorization {
		public boolean auth(AuthResource res, RequestCycle cycle) {
			return false;
		}
	}

	@Interceptor({})
	public static class Append implements com.miterix.fly.aop.Interceptor {
		public Object invoke(Invocation invocation) throws Throwable {
			return invocation.proceed() + "-a";
		}
	}

	public static class Wrap implements com.miterix.fly.aop.Interceptor {
		public Object invoke(Invocation invocation) throws Throwable {
			return "[" + invocation.proceed() + "]";
		}
	}

	@WebRpc
	@Scope(ScopeType.REQUEST)
	public static class PerRequestApi {
	}

	public static class Replace implements com.miterix.fly.aop.Interceptor {
		public Object invoke(Invocation invocation) {
			return "replaced";
		}
	}
}
