/*
 * Holds the state of one servlet request (name, request, response, a cached Session) and a model
 * of named StringMap views that read live from context properties, request attributes, request
 * parameters and session attributes. format passes mStringMap as the lookup to StringUtils.format.
 * mStringMap resolves a key such as "#session.user" by picking a model entry and then a key inside
 * it. getSession stores the session it creates as a request attribute, so later cycles on the same
 * request reuse it.
 */
package com.miterix.fly.web;

import com.miterix.fly.util.StringMap;
import com.miterix.fly.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

class InternalRequestCycle implements RequestCycle {

	private String mName;
	private Session mSession;

	private Map<String, StringMap> mModel;

	private HttpServletRequest mRequest;
	private HttpServletResponse mResponse;

	private StringMap mStringMap = new StringMap() {
		@Override
		public String get(String key) {
			// Splits on '.' or ':', so "#param.page" or "#param:page" gives model "#param" and key
			// "page"; any parts after the second are ignored.
			String[] tmp = key.trim().split("[.:]");

			Object bean;

			if (tmp.length == 1) {
				// A single part is read as a request parameter only when it starts with '#':
				// "#page" reads parameter "page", while "page" yields "".
				if (!key.startsWith("#")) {
					return "";
				}
				key = key.substring(1);
				bean = mModel.get("#param");
			} else {
				key = tmp[1];
				bean = mModel.get(tmp[0]);
			}

			// An unknown model prefix yields "" rather than null.
			if (bean == null) {
				return "";
			}

			Object val = null;
			if (bean instanceof StringMap) {
				val = ((StringMap) bean).get(key);
			} else if (bean instanceof Map) {
				val = ((Map<String, String>) bean).get(key);
			}

			// A missing value becomes "", so a placeholder never expands to null.
			return val == null ? "" : val.toString();
		}
	};

	InternalRequestCycle(HttpServletRequest req, HttpServletResponse res, String name) {

		// Each view reads at lookup time through getRequest() or getSession(), so a later
		// setRequest changes what "#request" and "#param" return.
		Map<String, StringMap> mod = new HashMap<String, StringMap>();

		mod.put("#fly", new StringMap() {
			public String get(String key) {
				return ContextHolder.getProperty(key);
			}
		});

		mod.put("#request", new StringMap() {
			public String get(String key) {
				Object value = getRequest().getAttribute(key);
				return value == null ? null : value.toString();
			}
		});

		mod.put("#param", new StringMap() {
			public String get(String key) {
				return getRequest().getParameter(key);
			}
		});

		mod.put("#session", new StringMap() {
			public String get(String key) {
				return getSession().getAttribute(key);
			}
		});

		mod.put("#property", new StringMap() {
			public String get(String key) {
				return ContextHolder.getContext().getProperty(key);
			}
		});

		mName = name;
		mModel = mod;
		mRequest = req;
		mResponse = res;
	}

	public String getName() {
		return mName;
	}

	public Session getSession() {
		// The first call looks for a session stored on the request; if there is none, it builds
		// one from the request's sid attribute and stores it for later calls.
		if (mSession == null) {
			Session se = (Session) mRequest.getAttribute("com.miterix.rpc.web.session.key");

			if (se == null) {
				String sid = (String) mRequest.getAttribute("com.miterix.rpc.web.req.sid.key");
				se = new InternalSession(sid);
				mRequest.setAttribute("com.miterix.rpc.web.session.key", se);
			}

			mSession = se;
		}

		return mSession;
	}


	public HttpServletRequest getRequest() {
		return mRequest;
	}

	public HttpServletResponse getResponse() {
		return mResponse;
	}

	public Map<String, StringMap> getModel() {
		return mModel;
	}

	public String format(String source) {
		return source == null ? "" : StringUtils.format(source, mStringMap);
	}

	public String format(String source, Object[] args) {
		// Positional args are filled in first, then the result is formatted against the model.
		return source == null ? "" : format(StringUtils.format(source, args));
	}

	/**
	 * Session with fixed default locale; attributes are kept in the request's HttpSession, which
	 * the first write creates.
	 */
	private class InternalSession implements Session {

		private final String mID;

		InternalSession(String sid) {
			mID = sid;
		}

		public String getId() {
			return mID;
		}

		public Locale getLocale() {
			return ContextHolder.DEFAULT_LOCALE;
		}

		public String getAttribute(String key) {
			// getSession(false) keeps reads from creating an HttpSession; with no session, every
			// attribute reads as null.
			HttpSession se = mRequest.getSession(false);
			return se == null ? null : (String) se.getAttribute(key);
		}

		public void setAttribute(String key, String value) {
			mRequest.getSession(true).setAttribute(key, value);
		}

		public void removeAttribute(String key) {
			HttpSession se = mRequest.getSession(false);
			if (se != null)
				se.removeAttribute(key);
		}
	}

	void setName(String name) {
		mName = name;
	}

	void setRequest(HttpServletRequest req) {
		mRequest = req;
	}

	void setResponse(HttpServletResponse res) {
		mResponse = res;
	}

	public String getRemoteAddress() {
		// Checks x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, skipping any that
		// is blank or "unknown", and finally falls back to the socket address.
		String ip = mRequest.getHeader("x-forwarded-for");

		if (StringUtils.isBlank(ip) || ip.equalsIgnoreCase("unknown")) {
			ip = mRequest.getHeader("Proxy-Client-IP");
		}

		if (StringUtils.isBlank(ip) || ip.equalsIgnoreCase("unknown")) {
			ip = mRequest.getHeader("WL-Proxy-Client-IP");
		}

		if (StringUtils.isBlank(ip) || ip.equalsIgnoreCase("unknown")) {
			ip = mRequest.getRemoteAddr();
		}

		return ip;
	}
}
