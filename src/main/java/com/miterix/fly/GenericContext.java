/*
 * Dependency-injection container: each installed Module binds classes or names to providers
 * through an InternalRegistration. Lookups scan the registrations in install order and take the
 * first match. A class that no registration binds falls back to a provider built from its first
 * public constructor, whose arguments are resolved by parameter type through getInstance. Every
 * binder path wraps its provider in InternalProvider, which puts this context in a thread-local
 * while the provider runs, and an optional scope wraps that again. Names containing '*' are stored
 * as regular expressions and tried only when no exact name matches.
 */
package com.miterix.fly;

import com.miterix.fly.aop.Interceptor;
import com.miterix.fly.util.ReflectUtils;
import com.miterix.fly.util.cache.Cache;
import com.miterix.fly.util.cache.LFUCache;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class GenericContext implements Context, InternalContext {

	/**
	 * Holds the context whose bound provider is running on this thread and starts as null.
	 * InternalProvider saves and restores the previous value, so nested lookups across contexts
	 * unwind correctly.
	 */
	private static final ThreadLocal LocalContext = new ThreadLocal() {
		protected Object initialValue() {
			return null;
		};
	};

	/**
	 * Installed registrations, appended in install order and scanned front to back, so an earlier
	 * module's binding shadows a later module's binding for the same key.
	 */
	private List<InternalRegistration> mRegistrations = new ArrayList<InternalRegistration>();
	/**
	 * Cache of constructor-built providers for classes that no registration binds, filled lazily
	 * by getProvider(Class).
	 */
	private Map<Class<?>, Provider> mClassProviderMap = new HashMap<Class<?>, Provider>();

	/**
	 * Interceptor instances keyed by class name; the field is static, so all contexts share it.
	 */
	public static Cache<String, Interceptor> iInvokecache = new LFUCache<String, Interceptor>();

	public GenericContext() {
		super();
	}

	public GenericContext(Module module) throws CreationException {
		super();
		install(module);
	}

	public Registration install(Module module) throws CreationException {
		return new InternalRegistration(module);
	}

	public Interceptor[] getInterceptors() {
		return null;
	}

	/**
	 * Holds one module's bindings and is the Binder the module configures them through: classes
	 * map to providers, plain names map to providers, and wildcard names map to providers under
	 * their regex form.
	 */
	private class InternalRegistration implements Registration, Binder {
		private List mErrors = new ArrayList();
		private Map mClassProviderMap = new HashMap();
		private Map<String, Provider> mNameProviderMap = new HashMap<String, Provider>();
		private Map mMatcherProviderMap = new HashMap();

		public InternalRegistration(Module module) {
			super();
			// configure runs before this registration joins mRegistrations, so lookups made while
			// binding, such as toClass, see only earlier modules and the constructor fallback.
			module.configure(this);
			mRegistrations.add(this);
		}

		public BindingBuilder bind(final Class<?> cl) {
			return new BindingBuilder() {
				public void toInstance(final Object instance) {
					// A null instance also fails isInstance, so class bindings made by instance
					// never hold null.
					if (!cl.isInstance(instance))
						throw new RuntimeException("Instance must extends/implements [" + cl.getName() + "].");
					toProvider(new Provider() {
						public Object get() {
							return instance;
						}

						public Class<?> getType() {
							return instance.getClass();
						}
					});
				}

				public ScopedBindingBuilder toClass(Class impl) {
					if (!cl.isAssignableFrom(impl))
						throw new RuntimeException(
								"Class [" + impl.getName() + "] must extends/implements [" + cl.getName() + "].");
					// The implementation's provider comes from the context's full lookup, so it
					// may be an earlier module's binding or a constructor-built provider.
					return toProvider(GenericContext.this.getProvider(impl));
				}

				public ScopedBindingBuilder toProvider(final Provider prov) {
					// The binding is stored unscoped right away; in() later overwrites the same
					// key with the scope wrapped around this InternalProvider, so skipping the
					// scope call leaves the binding unscoped.
					final Provider fp = new InternalProvider(prov);
					setProvider(cl, fp);
					return new ScopedBindingBuilder() {
						public void asSingleton() {
							in(Scope.SINGLETON_SCOPE);
						}

						public void asThreadLocal() {
							in(Scope.THREADLOCAL_SCOPE);
						}

						public void in(Scope scope) {
							InternalRegistration.this.setProvider(cl, scope.scope(fp));
						}
					};
				}
			};
		}

		protected Provider getProvider(String name) {
			// An exact name wins. Otherwise the first wildcard regex that matches the whole name
			// is used, in HashMap order, so when several patterns match, the winner does not
			// follow binding order. For example, a binding for "svc.*" matches "svc.user" but not
			// "svc.user.dao".
			Provider ret = mNameProviderMap.get(name);
			if (ret == null) {
				for (Iterator it = mMatcherProviderMap.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					if (name.matches((String) entry.getKey())) {
						ret = (Provider) entry.getValue();
						break;
					}
				}
			}
			return ret;
		}

		protected Provider getProvider(Class<?> cl) {
			return (Provider) mClassProviderMap.get(cl);
		}

		public BindingBuilder bind(final String name) {
			return new BindingBuilder() {
				public void toInstance(final Object instance) {
					toProvider(new Provider() {
						public Object get() {
							return instance;
						}

						public Class<?> getType() {
							return instance.getClass();
						}
					});
				}

				public ScopedBindingBuilder toClass(Class impl) {
					return toProvider(GenericContext.this.getProvider(impl));
				}

				public ScopedBindingBuilder toProvider(final Provider prov) {
					final Provider fp = new InternalProvider(prov);
					setProvider(name, fp);
					return new ScopedBindingBuilder() {
						public void asSingleton() {
							in(Scope.SINGLETON_SCOPE);
						}

						public void asThreadLocal() {
							in(Scope.THREADLOCAL_SCOPE);
						}

						public void in(Scope scope) {
							InternalRegistration.this.setProvider(name, scope.scope(fp));
						}
					};
				}
			};
		}

		private void setProvider(Class cl, Provider prov) {
			mClassProviderMap.put(cl, prov);
		}

		private void setProvider(String name, Provider prov) {
			// Only names with a '*' become patterns, so "a?b" is stored as an exact name and its
			// '?' is not a wildcard.
			if (name.indexOf('*') == -1)
				mNameProviderMap.put(name, prov);
			else
				mMatcherProviderMap.put(toWildcardRegex(name), prov);
		}

		/**
		 * Drops this registration from future lookups and clears its errors, class bindings and
		 * exact-name bindings.
		 */
		public void uninstall() {
			mRegistrations.remove(this);
			mErrors.clear();
			mClassProviderMap.clear();
			mNameProviderMap.clear();
		}
	}

	public Provider findProvider(String name) {
		for (InternalRegistration reg : mRegistrations) {
			if (reg == null)
				continue;
			Provider prov = reg.getProvider(name);
			if (prov != null)
				return prov;
		}
		return null;
	}

	public Provider findProvider(Class cl) {
		for (Iterator it = mRegistrations.iterator(); it.hasNext();) {
			InternalRegistration reg = (InternalRegistration) it.next();
			if (reg == null)
				continue;
			Provider prov = reg.getProvider(cl);
			if (prov != null)
				return prov;
		}
		return null;
	}

	// Turns a wildcard pattern (** any text, * word chars, ? one word char) into a regular expression.
	private static String toWildcardRegex(String str) {
		return str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\/", "\\\\/").replaceAll("[.]", "\\\\.")
				.replaceAll("[*]{2,}", "__APOLLO__").replaceAll("[*]", "\\\\w*").replaceAll("[?]", "\\\\w")
				.replaceAll("__APOLLO__", ".*");
	}

	private Provider makeProvider(final Class cl, final Constructor con) {
		final String desc = ReflectUtils.getDesc(con);
		// Argument resolution is deferred to each get(), so every new instance has its constructor
		// parameters looked up afresh by type; a parameter that cannot be resolved is passed as
		// null.
		final Prepare prepare = new Prepare(this, con.getParameterTypes());
		return new Provider() {
			@Override
			public Object get() {
				try {
					return con.newInstance(prepare.prepare());
				} catch (Exception e) {
					// Any failure, including one from a parameter lookup, becomes a
					// CreationException naming the constructor, with the original exception as its
					// cause.
					throw (CreationException) new CreationException("Can not create instance by [" + desc + "].").initCause(e);
				}
			}

			@Override
			public Class getType() {
				return cl;
			}
		};
	}

	protected Provider getProvider(String name) {
		return findProvider(name);
	}

	protected Provider getProvider(Class cl) {
		// Lookup order: registrations first, then the fallback cache. Interfaces and classes
		// without public constructors yield null and are never cached.
		Provider prov = findProvider(cl);
		if (prov == null) {
			prov = mClassProviderMap.get(cl);
			if (prov == null) {
				if (cl.isInterface())
					return null;
				if (cl.getConstructors().length == 0)
					return null;
				// getConstructors() returns constructors in no defined order, so for a class with
				// several public constructors the one used is not fixed; caching the provider
				// makes later lookups reuse the same choice.
				prov = makeProvider(cl, cl.getConstructors()[0]);
				mClassProviderMap.put(cl, prov);
			}
		}
		return prov;
	}

	public Class<?> getType(String name) {
		Provider prov = getProvider(name);
		if (prov == null)
			return null;
		return prov.getType();
	}

	public Object getInstance(String name) {
		Provider prov = getProvider(name);
		if (prov == null)
			return null;
		return prov.get();
	}

	private class InternalProvider implements Provider {
		private Provider mProvider;

		public InternalProvider(Provider prov) {
			super();
			this.mProvider = prov;
		}

		public Object get() {
			Object old = LocalContext.get();
			try {
				LocalContext.set(GenericContext.this);
				return mProvider.get();
			} finally {
				LocalContext.set(old);
			}
		}

		public Class<?> getType() {
			return mProvider.getType();
		}
	}

	private class Prepare {

		private Class<?>[] mParameterTypes;

		Prepare(Context ctx, Class<?>[] pts) {
			this.mParameterTypes = pts;
		}

		public Object[] prepare() {
			Object[] ret = new Object[mParameterTypes.length];
			for (int i = 0; i < ret.length; i++) {
				// Each parameter is resolved by its declared type; for example, a (Dao, Service)
				// constructor calls getInstance(Dao.class) and then getInstance(Service.class).
				ret[i] = GenericContext.this.getInstance(mParameterTypes[i]);
			}
			return ret;
		}
	}

	@SuppressWarnings("unchecked")
	public Object getInstance(Class cl) {
		Provider prov = getProvider(cl);
		if (prov == null)
			return null;
		Object ret = prov.get();
		// Null results pass unchecked; a non-null result of the wrong type makes Spring's Assert
		// throw IllegalArgumentException.
		if (ret != null)
			Assert.isInstanceOf(cl, ret, "Instance must extend or implement class [" + cl.getName() + "].");
		return ret;
	}

}
