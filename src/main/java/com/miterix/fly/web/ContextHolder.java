/*
 * Keeps process-wide state for the web layer. This covers the stage, context path and resource
 * loader read from servlet init parameters, plus a map of contexts keyed by path that are created
 * on first lookup and chained to parents by their names. init must run first, as
 * DispatchFilter.init does; it installs Spring modules and the package module into contexts. hold
 * binds a request cycle and the matching context to the current thread, and unhold resets both, so
 * the static getters reflect the request being served.
 */
package com.miterix.fly.web;

import com.miterix.fly.Scope;
import com.miterix.fly.Stage;
import com.miterix.fly.WebRpcModule;
import com.miterix.fly.io.Resource;
import com.miterix.fly.io.ResourceLoader;
import com.miterix.fly.spring.SpringIntegration;
import com.miterix.fly.util.ServletContextResourceLoader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ContextHolder {
	static Logger Log = Logger.getLogger(ContextHolder.class);
	/**
	 * Development until init reads fly.stage; every internal context reports this single value.
	 */
	private static Stage CurrentStage = AbstractApplicationContext.DEFAULT_STAGE;
	private static String RootPath;
	private static ResourceLoader ResourceLoader;
	/**
	 * Used only inside the synchronized findContext.
	 */
	private static Map<String,InternalWebApplicationContext> ContextMap = new HashMap<String,InternalWebApplicationContext>();
	/**
	 * Starts true so the first hold installs the default Spring module. init clears it when
	 * spring.configLocation is absent, and hold clears it once installed.
	 */
	private static boolean SpringIntegrated = true;

	public static final Locale DEFAULT_LOCALE = Locale.CHINA;
	public static final String REQ_SID_KEY = "com.miterix.fly.sid";
	private static final String RPC_REQ_KEY = "com.miterix.fly.rpc.requestcycle.key";
	public static final String WEBRPC_LOCATION_KEY = "webrpc.packages";
	private static String IP;

	static {
		try {
			// Resolves the local host name back to an address; any lookup failure leaves the
			// string "UNKNOWN".
			IP = InetAddress.getByName(InetAddress.getLocalHost().getHostName())
					.getHostAddress();
		} catch (UnknownHostException e) {
			IP = "UNKNOWN";
		}
	}

	/**
	 * The unnamed context at the top of every parent chain, returned by findContext for a null or
	 * empty name.
	 */
	private static InternalWebApplicationContext RootContext = new InternalWebApplicationContext();

	private static class InternalWebApplicationContext extends AbstractWebApplicationContext {
		private ApplicationContext	mParent;

		@Override
		public ApplicationContext getParent() {
			if (RootContext == this) {
				return null;
			}
			// The parent is worked out from the name once and then cached.
			if (mParent == null) {
				String name = getName();
				if (name == null || name.length() == 0) {
					return null;
				}
				if ("/".equals(name)) {
					mParent = RootContext;
				}
				else {
					// Example: "/a/b" gives the "/a" context; "/a" (slash at index 0) gives the
					// "/" context. "/" itself and names without a slash get RootContext, and an
					// empty name gets null.
					int ix = name.lastIndexOf('/');
					if (ix == 0) {
						mParent = findContext("/");
					}
					else if (ix > 0) {
						mParent = findContext(name.substring(0, ix));
					}
					else {
						mParent = RootContext;
					}
				}
			}
			return mParent;
		}

		/**
		 * Replaces the parent-chain lookup, so all internal contexts share CurrentStage.
		 */
		public Stage getStage() {
			return CurrentStage;
		}

		public Resource getResource(String location) throws IOException {
			// 获取相对资源
			if (!location.startsWith("/") && !location.startsWith("\\\\") && !location.matches("^[a-zA-Z]+:.*$")) {
				location = getName() + "/" + location;
			}
			return ResourceLoader.getResource(location);
		}

		/**
		 * No local properties, so getProperty on any internal context climbs to RootContext and
		 * returns the caller's default.
		 */
		protected String internalGetProperty(String pn) {
			return null;
		}
		
		InternalWebApplicationContext()
		{
			this(null);
		}

		InternalWebApplicationContext(String name) {
			super(name);
		}
	}

	private static class InternalModule extends WebRpcModule {
		private InternalModule(String[] pkgs) {
			super(pkgs);
		}

		/**
		 * Maps the annotation's REQUEST and SESSION types to this library's request and session
		 * scopes; other types use WebRpcModule's mapping.
		 */
		protected Scope getScope(com.miterix.fly.annotation.Scope.ScopeType scope) {
			if (scope.equals(com.miterix.fly.annotation.Scope.ScopeType.REQUEST)) {
				return Scope.REQUEST_SCOPE;
			}
			if (scope.equals(com.miterix.fly.annotation.Scope.ScopeType.SESSION)) {
				return Scope.SESSION_SCOPE;
			}
			return super.getScope(scope);
		}
	}

	static void init(ServletContext sc) throws IOException {
		StringBuilder info = new StringBuilder("Fly WebRpc (").append("version:").append(Version.getVersion());
		// Matched case-insensitively. Any value other than TESTING or DEVELOPMENT selects
		// PRODUCTION, and an absent parameter keeps the default.
		String str = sc.getInitParameter("fly.stage");
		if (str != null) {
			if (str.equalsIgnoreCase("TESTING")) {
				CurrentStage = Stage.TESTING;
			}
			else if (str.equalsIgnoreCase("DEVELOPMENT")) {
				CurrentStage = Stage.DEVELOPMENT;
			}
			else {
				CurrentStage = Stage.PRODUCTION;
			}
		}
		info.append("; stage:").append(CurrentStage.toString()).append("; trace:").append(" noworking");
		Log.info("Starting "+info.toString() + " ...)");
		RootPath = sc.getContextPath();
		ResourceLoader = new ServletContextResourceLoader(sc);

		long start = System.currentTimeMillis();
		str = sc.getInitParameter("spring.configLocation");
		if (str != null && str.length() > 0) {
			// Entries are split on whitespace, each either a path or context=path. For example
			// "/WEB-INF/a.xml /admin=/WEB-INF/b.xml" installs a.xml into "/" and b.xml into
			// "/admin".
			String[] modules = str.split("\\s+");
			for (int i = 0; i < modules.length; i++) {
				String[] tmp = modules[i].split("[=]");
				String ctx;
				String module;
				if (tmp.length == 1) {
					ctx = null;
					module = modules[i];
				}
				else {
					ctx = tmp[0];
					module = tmp[1];
				}
				URL url;
				// A missing resource is logged and skipped rather than failing startup.
				if ((url = sc.getResource(module)) == null) {
					Log.info("Spring module definition [" + module + "] not found.");
				}
				else {
					long times = System.currentTimeMillis();
					// Without an explicit context the module goes to the "/" context, not
					// RootContext, although the log line names it ROOT.
					findContext(ctx == null ? "/" : ctx).install(SpringIntegration.makeModule(url));
					times = System.currentTimeMillis() - times;
					Log.info("Loading Spring module definition [" + module + "] on [" + moduleName(ctx) + "] in " + times + "ms.");
				}
			}
		}
		else {
			SpringIntegrated = false;
		}
		str = sc.getInitParameter(WEBRPC_LOCATION_KEY);
		if (str != null && str.length() > 0) {
			// The whitespace-separated packages all go to one InternalModule installed into the
			// "/" context.
			findContext("/").install(new InternalModule(str.split("\\s+")));
		}
		Log.info(info.toString() + " started in " + (System.currentTimeMillis() - start) + "ms.");
	}

	/**
	 * Synchronized so the one-time default Spring install runs on a single thread. A cycle already
	 * stored on the request is reused rather than replaced.
	 */
	static synchronized WebApplicationContext hold(HttpServletRequest request, HttpServletResponse response, String path, String context) {

		if (SpringIntegrated) {
			long times = System.currentTimeMillis();
			RootContext.install(SpringIntegration.defaultModule());
			times = System.currentTimeMillis() - times;
			Log.info("Loading SpringIntegration in " + times + "ms.");
			SpringIntegrated = false;
		}

		InternalWebApplicationContext ctx = findContext(context);
		InternalRequestCycle rc = (InternalRequestCycle) request.getAttribute(RPC_REQ_KEY);
		if (rc == null) {
			rc = new InternalRequestCycle(request, response, path);
			request.setAttribute(RPC_REQ_KEY, rc);
		}
		// These bindings last until unhold. DispatchFilter calls it in a finally block so that a
		// pooled thread does not carry this cycle into the next request.
		LocalRequest.set(rc);
		LocalContext.set(ctx);
		return ctx;
	}

	/**
	 * Restores the initial values: no cycle, and RootContext as the context.
	 */
	static void unhold() {
		LocalRequest.set(null);
		LocalContext.set(RootContext);
	}

	public static RequestCycle getRequestCycle() {
		return LocalRequest.get();
	}

	private static String moduleName(String name) {
		return (name == null || name.length() == 0) ? "ROOT" : name;
	}

	public static String getRootPath() {
		return RootPath;
	}

	/**
	 * Null outside hold and unhold, which makes createActionChain throw.
	 */
	private static final ThreadLocal<InternalRequestCycle> LocalRequest = new ThreadLocal<InternalRequestCycle>() {
		protected InternalRequestCycle initialValue() {
			return null;
		}
	};
	private static final ThreadLocal<WebApplicationContext> LocalContext = new ThreadLocal<WebApplicationContext>() {
		protected WebApplicationContext initialValue() {
			return RootContext;
		}
	};

	public static WebApplicationContext getContext() {
		return LocalContext.get();
	}

	/**
	 * Only ip, version and stage are known, matched case-insensitively; any other key gives null.
	 */
	public static String getProperty(String key) {
		if ("ip".equalsIgnoreCase(key)) {
			return IP;
		}
		if ("version".equalsIgnoreCase(key)) {
			return Version.getVersion();
		}
		if ("stage".equalsIgnoreCase(key)) {
			return getContext().getStage().name();
		}
		return null;
	}

	/**
	 * Creates and caches one context per distinct string, so "/admin" and "/admin/" are separate
	 * entries. Synchronized because request threads share the plain HashMap.
	 */
	private static synchronized InternalWebApplicationContext findContext(String ctx) {
		if (ctx == null || ctx.length() == 0) {
			return RootContext;
		}
		InternalWebApplicationContext ret = ContextMap.get(ctx);
		if (ret == null) {
			ret = new InternalWebApplicationContext(ctx);
			ContextMap.put(ctx, ret);
		}
		return ret;
	}
}
