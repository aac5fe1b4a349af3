/*
 * Scans each configured package on the classpath for classes marked @WebRpc or @Interceptor and
 * registers them with the Binder. An @WebRpc class is bound under a string name, and an
 * interceptor under its own class. In both cases loadProvider builds the provider by wrapping a
 * reflective instance factory in the Scope chosen from the class's @Scope annotation. Packages are
 * processed in array order.
 */
package com.miterix.fly;

import com.miterix.fly.annotation.Interceptor;
import com.miterix.fly.annotation.Scope.ScopeType;
import com.miterix.fly.annotation.WebRpc;
import com.miterix.fly.util.StringUtils;

import java.util.Set;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebRpcModule implements Module {

	/**
	 * Package prefixes to scan, visited in array order by configure.
	 */
	String[] pkgs;

	public WebRpcModule(String[] pkgs) {
		this.pkgs = pkgs;
	}

	static Logger LOG = LoggerFactory.getLogger(WebRpcModule.class);

	@SuppressWarnings("unchecked")
	public void configure(Binder binder) {
		for (String pkg : pkgs) {
			long times = System.currentTimeMillis();
			// Both the scanned URLs and the accepted inputs are limited to the package prefix, so
			// classes outside it are ignored even when they share a classpath root.
			Reflections reflections = new Reflections(new ConfigurationBuilder().filterInputsBy(new FilterBuilder().include(FilterBuilder.prefix(pkg))).setUrls(ClasspathHelper.forPackage(pkg)).setScanners(new SubTypesScanner(), new TypeAnnotationsScanner(), new ResourcesScanner()));
			try {
				Set<Class<?>> rpcClzs = reflections.getTypesAnnotatedWith(WebRpc.class);
				LOG.info("finding webapi in [{}], got {} classes", new Object[] { pkg, rpcClzs.size() });
				for (Class<?> clazz : rpcClzs) {
					WebRpc rpcAnn = clazz.getAnnotation(WebRpc.class);
					Provider provider = loadProvider(clazz);
					String rpcName = rpcAnn.value();
					if (StringUtils.isBlank(rpcAnn.value())) {
						// default name: simple class name with a lower-case first letter
						rpcName = clazz.getSimpleName();
						// For example, a class named UserService is bound as userService.
						rpcName = rpcName.substring(0, 1).toLowerCase() + rpcName.substring(1);
					}
					binder.bind(rpcName).toProvider(provider);
				}
				// Only types are returned here, although the annotation may also be placed on
				// methods.
				Set<Class<?>> interceptors = reflections.getTypesAnnotatedWith(Interceptor.class);
				LOG.info("finding interceptors size [{}].", interceptors.size());
				int interceptorIndex = 1;
				for (Class interceptor : interceptors) {
					Provider provider = loadProvider(interceptor);
					LOG.info("interceptors[{}] is class[{}]", new Object[] { interceptorIndex++, interceptor.getName() });
					binder.bind(interceptor).toProvider(provider);
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				// Wrapping in RuntimeException ends configure, so packages after the failing one
				// are not scanned.
				throw new RuntimeException(e);
			}
			times = System.currentTimeMillis() - times;

			LOG.info(new StringBuilder().append("Loading Fly module definition [").append(pkg).append("] on [").append("/").append("] in ").append(times).append("ms.").toString());
		}
	}

	/**
	 * Maps each ScopeType to its Scope.
	 */
	protected Scope getScope(ScopeType scope) {
		if (scope.equals(ScopeType.THREAD))
			return Scope.THREADLOCAL_SCOPE;
		if (scope.equals(ScopeType.SINGLETON))
			return Scope.SINGLETON_SCOPE;
		if (scope.equals(ScopeType.REQUEST))
			return Scope.REQUEST_SCOPE;
		// Any value not matched above, which among the enum's constants can only be SESSION, maps
		// to the session scope.
		return Scope.SESSION_SCOPE;
	}

	@SuppressWarnings("unchecked")
	public Provider loadProvider(Class<?> clz) throws Exception {
		com.miterix.fly.annotation.Scope scopeAnn = clz.getAnnotation(com.miterix.fly.annotation.Scope.class);
		// A class without @Scope gets THREAD, the same value the annotation itself defaults to.
		Scope scope = getScope(scopeAnn == null ? ScopeType.THREAD : scopeAnn.value());
		WebRpcProvider provider = new WebRpcProvider(clz);
		return scope.scope(provider);
	}

	private static class WebRpcProvider implements Provider {

		Class<?> type;

		public WebRpcProvider(Class clz) {
			type = clz;
		}

		@Override
		public Object get() {
			try {
				// Needs an accessible no-argument constructor, and each call creates a new
				// instance; any failure is rethrown wrapped in RuntimeException.
				return type.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public Class<?> getType() {
			return type;
		}
	}
}
