/*
 * Builds action chains for a request name inside a named web context, and builds URLs that carry
 * an action target and parameters as Base64-encoded JSON between the "/.a" prefix and the ".do"
 * suffix. createActionChain runs inside a request cycle. On POST it first tries to decode such a
 * URL, resolving the target by bean name or by class and merging the JSON map into the request;
 * otherwise it looks the name up as a bean. Action beans are used directly and RequestHandler
 * beans are wrapped. Provider lookup falls back to the parent context.
 */
package com.miterix.fly.web;

import com.miterix.fly.Base64;
import com.miterix.fly.GenericContext;
import com.miterix.fly.Provider;
import com.miterix.fly.Stage;
import com.miterix.fly.aop.Interceptor;
import com.miterix.fly.aspects.ExceptionHandler;
import com.miterix.fly.execution.Action;
import com.miterix.fly.execution.ActionChain;
import com.miterix.fly.execution.GenericActionChain;
import com.miterix.fly.util.JSON;
import com.miterix.fly.util.RequestUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

abstract class AbstractWebApplicationContext	 extends AbstractApplicationContext
implements WebApplicationContext {
	static Logger Log = Logger.getLogger(AbstractWebApplicationContext.class);
	static String sid_key = "com.miterix.fly.rpc.web.req.sid.key";
	private static final String ACTION_REF_KEY = "$ref";
	private static final String ACTION_NAME_KEY = "$rpc.name";
	private static final String ACTION_CLASS_KEY = "$class";


	private static final String DYNAMIC_URL_PREFIX = "/.a";
	private static final String DYNAMIC_URL_SUFFIX = ".do";
	private static final int DYNAMIC_URL_MAX_LENGTH = 1800;

	AbstractWebApplicationContext(String name) {
		super(name);
	}

	public String getName() {
		return mName;
	}

	/**
	 * Needs the request cycle that ContextHolder.hold binds to the thread. The returned chain can
	 * hold a null action when no bean matches; DispatchFilter then fills it in.
	 */
	public ActionChain createActionChain(final String name) {
		RequestCycle rc = ContextHolder.getRequestCycle();
		if (rc == null) {
			throw new IllegalStateException(
					"createActionChain() must in request cycle.");
		}
		Action action = null;
		HttpServletRequest req = rc.getRequest();
		if ("POST".equals(req.getMethod())) {
			String sid = (String) req.getAttribute(sid_key);
			byte type = 0;
			// Only a POST whose name starts with the prefix is decoded; a GET to the same name
			// goes straight to the bean lookup below.
			if (name.startsWith(DYNAMIC_URL_PREFIX)) {
				type = 1;
			} 
			// Example: both markers are three characters long, so "/.aXYZ.do" (nine characters)
			// gives substring(3, 6) = "XYZ".
			if (type == 1 || type == 2) {
				// the Base64 payload sits between the prefix and the suffix
				String au = name.substring(DYNAMIC_URL_PREFIX.length(), name.length()
						- DYNAMIC_URL_SUFFIX.length());
				try {
					action = dynamicAction(au);
				} catch (IOException e) {
					// A decode failure is only logged, so the request still falls through to the
					// bean lookup.
					Log.warn(e.getMessage());
				}
			}
		}
		if(action == null){
			Object bean = getInstance(name);
			// A bean that is neither an Action nor a RequestHandler leaves action null.
			if(bean != null) {
				action = toAction(getName()+name,bean);
			}
		}
		return new GenericActionChain(name, action, actionInterceptors(name));
	}

	/**
	 * The bean name is put under $ref only when toString runs, so it replaces any value set under
	 * that key earlier.
	 */
	public ActionURL createActionURL(String name) {
		return new AbstractActionURL() {
			public String toString() {
				mParams.put(ACTION_REF_KEY, name);
				return super.toString();
			}
		};
	}

	public ActionURL createActionURL(Class<?> actionClass) {
		ActionURL ret = new AbstractActionURL() {
		};
		// The class name is Base64-encoded here and then again with the whole JSON payload;
		// dynamicAction undoes both layers.
		ret.setParameter(ACTION_CLASS_KEY, Base64.encode(actionClass.getName().getBytes()));
		return ret;
	}

	public ActionURL createActionURL(Action action) {
		// Only the class travels in the URL, so the handling request gets a fresh instance from
		// the no-argument constructor, not this object.
		return createActionURL(action.getClass());
	}
	
	/**
	 * Every chain gets the same list: one new ExceptionHandler, whatever the name.
	 */
	private Interceptor[] actionInterceptors(String name) {
		List<Interceptor> list = new LinkedList<Interceptor>();
		list.add(new ExceptionHandler());
		return list.toArray(new Interceptor[0]);
	}

	/**
	 * Any other type yields null, and so does a null instance, because instanceof is false for
	 * null.
	 */
	private Action toAction(String name,Object instance){
		if(instance instanceof Action){
			return (Action)instance;
		}
		if(instance instanceof RequestHandler){
			return new RequestHandlerAction((RequestHandler)instance);
		}
		return null;
	}
	
	protected abstract String internalGetProperty(String pn);
	
	private void checkInvoke(RequestCycle rc) 
		throws ServletException,IOException{
		HttpServletRequest req = rc.getRequest();
		if (req.getHeader("fly-invoke") == null) {
			req.setAttribute("error_name", "");
			req.setAttribute("error_message", "被限制的请求!");
			req.getRequestDispatcher(
					"/common/error/exception.jsp")
					.forward(req, rc.getResponse());
			return;
		}		
	}
	private void permission(RequestCycle rc) 
		throws ServletException,IOException{
		HttpServletRequest req = rc.getRequest();
		if (req.getSession().getAttribute(ContextHolder.REQ_SID_KEY) == null) {
			ApplicationContext ctx = ContextHolder.getContext();
			Stage stage = ctx.getStage();
			if (stage != Stage.DEVELOPMENT) {
				req.getRequestDispatcher(
						"/common/error/pageNoPermission.jsp")
						.forward(req, rc.getResponse());
				return ;
			} else {
				Log.info("no permission.");
			}
		}	
	}
	/**
	 * Reverses AbstractActionURL.toString. It decodes the Base64 text to a JSON map and resolves
	 * $ref as a bean in the thread's current context, or else loads the Base64-encoded $class. A
	 * missing $class, a class of the wrong type or a failed load is reported as IOException.
	 */
	private  Action dynamicAction(String url) throws IOException {
		Action ret = null;
		String unpack = new String(Base64.decode(url));
		Map map = JSON.parse(unpack);
		String name = (String) map.get(ACTION_NAME_KEY);
		ApplicationContext ctx = ContextHolder.getContext();
		Object tmp = null;
		String str = (String) map.get(ACTION_REF_KEY);
		if (str != null) {
			tmp = ctx.getInstance(str);
		} else {
			str = (String) map.get(ACTION_CLASS_KEY);
			if (str == null) {
				throw new IOException("Static parmeter string format error.");
			}
			try {
				String cls = new String(Base64.decode(str));
				// With initialize set to false, static initialisers wait until newInstance, after
				// the type check below has passed.
				Class<?> c = Class.forName(cls, false,
						AbstractWebApplicationContext.class.getClassLoader());
				if (!Action.class.isAssignableFrom(c)
						&& !RequestHandler.class.isAssignableFrom(c)) {
					throw new IOException("Static parmeter string format error.");
				}
				tmp = c.newInstance();
			} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				Log.error(e);
				throw new IOException("Static parmeter string format error.");
			}
		}
		ret = toAction(name,tmp);
		// ContextHolder stores cycles only as InternalRequestCycle, so this cast holds while a
		// request is bound.
		InternalRequestCycle rc = (InternalRequestCycle) ContextHolder
				.getRequestCycle();
		// A $rpc.name entry renames the cycle; without one the cycle keeps its path-based name.
		if (name != null) {
			rc.setName(name);
		}
		// The request from RequestUtils.merge replaces the cycle's request, so later getRequest
		// calls return it.
		rc.setRequest(RequestUtils.merge(map, rc.getRequest()));
		return ret;
	}	
	
	/**
	 * Gathers parameters in a map that toString serialises. A name set with setName is written
	 * under $rpc.name each time toString runs.
	 */
	private abstract class AbstractActionURL  implements ActionURL {
		protected String	mName;
		protected Map<String,Object> mParams;
		AbstractActionURL() {
			mParams = new HashMap<String,Object>();
		}
		public void setName(String name){
			this.mName = name;
		}		
		public void setParameter(String name,String value) {
			mParams.put(name, value);
		}
		public void setParameter(String name,String[] value) {
			mParams.put(name, value);
		}
		/**
		 * Example: root path "/app", context "/admin" and params {$ref: "x"} give "/app/admin/.a"
		 * + Base64(JSON) + ".do".
		 */
		public String toString() {
			if (mName != null)
				mParams.put(ACTION_NAME_KEY, mName);
			String path = AbstractWebApplicationContext.this.getName();
			// A null name or "/" adds nothing, so the root context does not double the slash.
			if (path == null || "/".equals(path))
				path = "";
			try {
				return ContextHolder.getRootPath() + path + DYNAMIC_URL_PREFIX
						+ Base64.encode(JSON.toJSONString(mParams).getBytes()) + DYNAMIC_URL_SUFFIX;
			} catch (IOException e) {
				// toString cannot throw checked exceptions, so the serialiser's IOException is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}
	
	
	public Provider findProvider(String name){
		return findProvider(name,true);
	}
	
	/**
	 * Searches this context first. With up set, it asks the parent only if that parent is a
	 * GenericContext; a parent of this class climbs further in the same way.
	 */
	private Provider findProvider(String name,boolean up){
		Provider prov = super.findProvider(name);
		if(prov == null && up){
			ApplicationContext ctx = getParent();
			if(ctx != null && ctx instanceof GenericContext){
				prov = ((GenericContext)ctx).findProvider(name);
			}
		}
		return prov;
	}
	
	public static void main(String[] args) {
		String className = "com.miterix.fly.RemoteInvocationHandler";
		System.out.println(Base64.encode(className.getBytes()));
	}

}
