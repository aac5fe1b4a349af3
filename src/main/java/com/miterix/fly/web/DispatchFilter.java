/*
 * Servlet filter that routes each HTTP request once through a web context's action chain. init
 * prepares ContextHolder. doFilter splits the request path into a context and a last segment,
 * binds both to the thread with hold, and runs the chain. A Result returned by the chain is then
 * rendered, and the thread is unbound afterwards. When the chain has no action, the rest of the
 * filter chain runs in its place, still inside the interceptors.
 */
package com.miterix.fly.web;

import com.miterix.fly.execution.Action;
import com.miterix.fly.execution.ActionChain;
import com.miterix.fly.web.result.Result;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DispatchFilter implements Filter {
	private static final Logger Log = Logger.getLogger(DispatchFilter.class);
	private static final String REENTER_KEY = "com.miterix.rpc.web.reenter.key";

	public void init(final FilterConfig fc) throws ServletException {
		try {
			ContextHolder.init(fc.getServletContext());
		} catch (IOException e) {
			throw new ServletException(e);
		}
	}

	public void doFilter(ServletRequest req, final ServletResponse res, final FilterChain fc) throws
			IOException,	ServletException {
		boolean dispatch = canDispatch(req);
		if (dispatch) {
			// Set before dispatching, so a forward or include that re-enters this filter with the
			// same request passes straight through.
			req.setAttribute(REENTER_KEY, Boolean.TRUE);
			HttpServletRequest request = (HttpServletRequest) req;
			HttpServletResponse response = (HttpServletResponse) res;
			String path = getRequestPath(request);
			if(Log.isDebugEnabled())
				Log.debug(new StringBuilder("Dispatch path [").append(path).append("].").toString());
			// Example: "/admin/list.do" gives name "/list.do" and context "/admin"; "/list.do"
			// gives context "/". The name keeps its leading slash.
			int ix = path.lastIndexOf('/');
			String name = path.substring(ix);
			String context = ix == 0 ? "/" : path.substring(0, ix);
			WebApplicationContext ctx = ContextHolder.hold(request, response, path, context);
			try {
				ActionChain chain = ctx.createActionChain(name);
				if (chain == null) {
					fc.doFilter(request, response);
				}
				else {
					Action action = chain.getAction();
					if (action == null) {
						// The downstream chain becomes the action. It reads the request from the
						// cycle, so a request merged by dynamicAction is the one passed on.
						chain.setAction(new Action() {
							public Object execute() throws Throwable {
								final RequestCycle rc = ContextHolder.getRequestCycle();
								fc.doFilter(rc.getRequest(), rc.getResponse());
								return null;
							}
						});
					}
					Object result = chain.getInvocation().proceed();
					if(result != null && result instanceof Result){
						final RequestCycle rc = ContextHolder.getRequestCycle();
						((Result)result).execute(rc.getRequest(),rc.getResponse());
					}
				}
			} catch (Throwable e) {
				// Any failure, including non-exception throwables from actions, reaches the
				// container as a ServletException.
				throw new ServletException(e);
			}
			finally {
				ContextHolder.unhold();
			}
		}
		else {
			fc.doFilter(req, res);
		}
	}

	/**
	 * 同一个请求中判断一次即可
	 */
	private boolean canDispatch(ServletRequest req) {
		if (!(req instanceof HttpServletRequest)) {
			return false;
		}
		if (req.getAttribute(REENTER_KEY) == null) {
			return true;
		}
		return false;
	}

	private String getRequestPath(HttpServletRequest request) {
		String ret = request.getServletPath();
		if (request.getPathInfo() != null) {
			ret = ret + request.getPathInfo();
		}
		// A leading slash is forced so that lastIndexOf('/') above always finds index 0 or more.
		// For example, servlet path "/app" with path info "/x" gives "/app/x".
		if (!ret.startsWith("/")) {
			ret = "/" + ret;
		}
		return ret;
	}

	public void destroy() {
	}
}
