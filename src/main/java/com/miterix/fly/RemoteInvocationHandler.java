/*
 * Serves RPC-style HTTP requests. It reads the method name, JSON arguments and call type from
 * request parameters. It resolves the target by bound name through the application context or by
 * class name, then picks the method by its Java name or its @RemoteMethod name. After checking
 * @RemoteMethod and any @Authorization, it invokes the method directly or through an interceptor
 * chain built from @Interceptor. Non-void results that are not already a Result are wrapped, so
 * the method's ReturnType writes them later. Failures are rethrown as web exceptions, with the
 * reflective wrapper stripped.
 */
package com.miterix.fly;

import com.miterix.fly.annotation.Authorization;
import com.miterix.fly.annotation.Interceptor;
import com.miterix.fly.annotation.RemoteMethod;
import com.miterix.fly.auth.AuthResource;
import com.miterix.fly.execution.Action;
import com.miterix.fly.execution.GenericActionChain;
import com.miterix.fly.util.JSON;
import com.miterix.fly.util.Parameters;
import com.miterix.fly.web.ApplicationContext;
import com.miterix.fly.web.BadRequestException;
import com.miterix.fly.web.ContextHolder;
import com.miterix.fly.web.RequestHandler;
import com.miterix.fly.web.WebException;
import com.miterix.fly.web.result.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RemoteInvocationHandler implements RequestHandler {

    static Logger LOG = Logger.getLogger(RemoteInvocationHandler.class);
	private static final Object[] EMPTY_ARGS = new Object[0];
	private static final String TRACE_TYPE = "rpc";
	private static final String RPC_METHOD = "$rpc.method";
	private static final String RPC_ARGS = "$rpc.args";
	private static final String RPC_CLASS = "$rpc.class";
	private static final String RPC_TYPE = "$rpc.type";
	private static final String RPC_NAME = "$rpc.name";
	private static final Parameters EMPTY_PARAMS = new Parameters() {
		public String getParameter(String pn) {
			return null;
		}

		public String[] getParameterNames() {
			return new String[0];
		}

		public boolean hasParameter(String pn) {
			return false;
		}
	};

	@SuppressWarnings("unchecked")
	public Object handleRequest(HttpServletRequest req, HttpServletResponse response) throws WebException, IOException {
		try {
			String json = req.getParameter(RPC_ARGS);
			String m = req.getParameter(RPC_METHOD);
			String rpcType = req.getParameter(RPC_TYPE);
			// For url-type calls, missing or blank arguments default to an empty JSON object, so
			// such calls need only a method and a target.
			if ("url".equals(rpcType) && StringUtils.isBlank(json))
				json = "{}";
			if (m == null || json == null)
				throw new BadRequestException("Bad RPC request,method or  arguments is null.");
			ApplicationContext ctx = ContextHolder.getContext();
			String tmp = req.getParameter(RPC_NAME);
			Object action = null;
			Class<?> cl;
			boolean byClass = false;
			// $rpc.name takes precedence; $rpc.class is read only when no name is given.
			if (tmp == null) {
				tmp = req.getParameter(RPC_CLASS);
				if (tmp == null)
					throw new BadRequestException("Bad RPC request, name and class are null.");
				try {
					// Loads through this class's loader without running static initializers; the
					// instance is created only after the method checks pass.
					cl = Class.forName(tmp, false, RemoteInvocationHandler.class.getClassLoader());
					byClass = true;
				} catch (ClassNotFoundException e) {
					throw new BadRequestException("Bad RPC request, Class [" + tmp + "] not found.");
				}
			} else {
				cl = ctx.getType(tmp);
				action = ctx.getInstance(tmp);
			}
			Method method = findMethod(cl, m);
			if (method == null)
				throw new BadRequestException("Bad RPC request, Method [" + m + "] not found in class ["
						+ (byClass ? cl : action.getClass()).getName() + "].");
			Object[] args;
			// url-type calls pass the whole parsed object as a single Map argument; other calls
			// parse the JSON against the method's parameter types.
			if ("url".equals(rpcType)) {
				Map<String, ?> map = JSON.parse(json);
				args = new Object[] { map };
			} else {
				// An empty args string gives an empty argument array without any JSON parsing.
				args = json.length() == 0 ? EMPTY_ARGS : JSON.parse(json, method.getParameterTypes());
			}
			RemoteMethod rm = method.getAnnotation(RemoteMethod.class);
			if (rm == null)
				throw new WebException("method have not @RemoteMethod.");
			// For class-named targets, interfaces are resolved through the context, and concrete
			// classes are built fresh on each request with their no-argument constructor.
			if (byClass) {
				if (cl.isInterface())
					action = ctx.getInstance(cl);
				else
					action = cl.newInstance();
			}
			Authorization au = method.getAnnotation(Authorization.class);
			com.miterix.fly.auth.Authorization auth = null;
			if (au != null)
				auth = au.value().newInstance();
			// The authorizer class named in the annotation is instantiated on every call and sees
			// the target class name, the parsed arguments and the method; a false answer aborts
			// before invocation.
			if (auth != null && !auth.auth(new AuthResource() {
				public String pkg() {
					return cl.getName();
				}

				public Object[] params() {
					return args;
				}

				public String method() {
					return method.getName();
				}

				public Method getMethod() {
					return method;
				}
			}, ContextHolder.getRequestCycle())) {
				throw new WebException("authentication failed.");
			}

			Object result;
			Interceptor ia = method.getAnnotation(Interceptor.class);
			// With @Interceptor, the invocation runs as the final action of a GenericActionChain
			// named after the requested method string, behind the cached interceptor instances.
			if (ia == null) {
				result = method.invoke(action, args);
			} else {
				final Object target = action;
				result = new GenericActionChain(m, new Action() {
					public Object execute() throws Throwable {
						return method.invoke(target, args);
					}
				}, interceptors(ia)).getInvocation().proceed();
			}
			// Void methods return the invoke result, which is null; Result objects pass through so
			// the method controls the response itself.
			if (method.getReturnType().equals(void.class))
				return result;
			if (result instanceof Result)
				return result;
			return new InternalResult(rm.type(), result);
		} catch (WebException e) {
			throw e;
		} catch (IOException e) {
			throw new BadRequestException("Bad RPC request, arguments json string format error.", e);
		} catch (Throwable e) {
			// The target's own exceptions arrive wrapped in InvocationTargetException; unwrapping
			// makes the method's exception the reported cause.
			Throwable th = e;
			if (th instanceof InvocationTargetException)
				th = ((InvocationTargetException) th).getTargetException();
			throw new RemoteInvokeException(th);
		}
	}
	
	private String readJSONStringFromRequestBody(HttpServletRequest request) {     
        StringBuffer json = new StringBuffer();     
        String line = null;     
        try {     
          BufferedReader reader = request.getReader();     
          while ((line = reader.readLine()) != null) {     
            json.append(line);     
          }     
        } catch (Exception e) {     
          System.out.println(" Error reading JSON string:  " + e.toString());     
        }     
        return json.toString();     
      }   

	private static Method findMethod(Class<?> clazz, String method) {
		// The class's own declared methods, including non-public ones, are tried before public
		// inherited ones. The first match wins, and because array order is unspecified, the choice
		// among overloads sharing a name is arbitrary.
		Method[] ms = clazz.getDeclaredMethods();
		for (int i = 0, len = ms.length; i < len; i++) {
			if (answersTo(ms[i], method))
				return ms[i];
		}
		ms = clazz.getMethods();
		for (int i = 0, len = ms.length; i < len; i++) {
			if (answersTo(ms[i], method))
				return ms[i];
		}
		return null;
	}

	// Whether the method is called name in Java or by its @RemoteMethod's explicit external name.
	private static boolean answersTo(Method m, String name) {
		RemoteMethod rm = m.getAnnotation(RemoteMethod.class);
		return name.equals(m.getName()) || (rm != null && rm.name().length() > 0 && name.equals(rm.name()));
	}

	// One instance of each listed interceptor class, kept in GenericContext.iInvokecache.
	private static com.miterix.fly.aop.Interceptor[] interceptors(Interceptor ia) throws Exception {
		Class<? extends com.miterix.fly.aop.Interceptor>[] cls = ia.value();
		com.miterix.fly.aop.Interceptor[] ret = new com.miterix.fly.aop.Interceptor[cls.length];
		for (int i = 0; i < cls.length; i++) {
			// Keyed by class name, so one interceptor instance is reused across all requests and
			// methods for as long as the cache holds it.
			ret[i] = GenericContext.iInvokecache.get(cls[i].getName());
			if (ret[i] == null) {
				ret[i] = cls[i].newInstance();
				GenericContext.iInvokecache.put(cls[i].getName(), ret[i]);
			}
		}
		return ret;
	}

	private static Parameters toParameters(final Map<String, String> map) {
		// Null and empty maps both get the one shared constant with no parameters.
		if (map == null || map.isEmpty())
			return EMPTY_PARAMS;
		final String[] pns = map.keySet().toArray(new String[0]);
		return new Parameters() {
			public String[] getParameterNames() {
				return pns;
			}

			public String getParameter(String pn) {
				return map.get(pn);
			}

			public boolean hasParameter(String pn) {
				return map.containsKey(pn);
			}
		};
	}

    private static class InternalResult implements Result {
        private Object mResult;
        private ReturnType mType;

        InternalResult(ReturnType type, Object result) {
            this.mType = type;
            this.mResult = result;
        }

        public void execute(HttpServletRequest req, HttpServletResponse res) throws IOException, WebException {
            mType.process(req, res, mResult);
        }
    }

}
