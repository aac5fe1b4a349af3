/*
 * Interceptor that turns any throwable from the rest of the invocation chain into an HTTP 500
 * response for the current request. Calls that carry a fly-invoke header get a script body
 * describing the error. Other calls are forwarded to an error page. Outside a request cycle the
 * throwable is rethrown.
 */
package com.miterix.fly.aspects;

import com.miterix.fly.RemoteInvokeException;
import com.miterix.fly.annotation.Aspect;
import com.miterix.fly.aop.Interceptor;
import com.miterix.fly.aop.Invocation;
import com.miterix.fly.util.StringUtils;
import com.miterix.fly.web.ContextHolder;
import com.miterix.fly.web.RequestCycle;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class ExceptionHandler implements Interceptor {

	private static final long serialVersionUID = 8535460615206803388L;
	private static final Logger log = LoggerFactory.getLogger(ExceptionHandler.class);

	@Override
	public Object invoke(Invocation invocation) throws Throwable {
		try {
			return invocation.proceed();
		} catch (Throwable e) {
			Throwable th = e;
			// unwrap the remote invocation wrapper to report the real cause
			if (th instanceof RemoteInvokeException) {
				Throwable tmp = th.getCause();
				if (tmp != null)
					th = tmp;
			}
			RequestCycle cycle = ContextHolder.getRequestCycle();
			// Without a request cycle there is no response to write to, so the throwable
			// propagates to the caller.
			if (cycle != null) {
				HttpServletRequest req = cycle.getRequest();
				HttpServletResponse res = cycle.getResponse();
				String name = th.getClass().getName();
				String msg = th.getMessage();
				// the stack trace is written to the server log only
				String trace = "";
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				if (req.getHeader("fly-invoke") != null) {
					// Example: IllegalStateException("bad") yields
					// {name:'java.lang.IllegalStateException',message:…,trace:…}, where the
					// message is first passed through cycle.format and then StringUtils.quote.
					StringBuilder json = new StringBuilder("{name:'").append(name);
					json.append("',message:").append(StringUtils.quote(cycle.format(msg)));
					json.append(",trace:").append(StringUtils.quote(trace)).append("}");
					// These three headers turn off caching of the error body, and fly-rt is set to
					// error next to them.
					res.setHeader("Cache-Control", "no-cache");
					res.setHeader("Pragma", "no-cache");
					res.setHeader("Expires", "-1");
					res.setHeader("fly-rt", "error");
					res.setContentType("text/javascript; charset=utf-8");
					res.getOutputStream().write(json.toString().getBytes("utf-8"));
				} else {
					// The page receives the unwrapped throwable's class name and its raw,
					// unformatted message.
					req.setAttribute("error_name", name);
					req.setAttribute("error_message", msg);
					req.setAttribute("error_trace", trace);
					req.getRequestDispatcher("/boss/common/error/exception.jsp").forward(req, res);
				}
				log.error("found rpc throws error [{}].", th.getMessage(), th);
				// Once the response has been written, the exception stops here and the caller gets
				// null as the result.
				return null;
			} else {
				throw th;
			}
		}
	}
}
