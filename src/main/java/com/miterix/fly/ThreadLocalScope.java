/*
 * Keeps one instance per thread for each scoped provider, in a per-thread map created on first
 * use.
 */
package com.miterix.fly;

import java.util.HashMap;
import java.util.Map;

class ThreadLocalScope implements Scope {

	ThreadLocal<Map<Provider, Object>> LocalMap = new ThreadLocal<Map<Provider, Object>>() {
		protected Map<Provider, Object> initialValue() {
			return null;
		};
	};

	public Provider scope(final Provider unscoped) {
		return new Provider() {

			@SuppressWarnings("unchecked")
			public Object get() {
				Map map = LocalMap.get();
				if (map == null) {
					map = new HashMap();
					LocalMap.set(map);
				}

				// Keyed by the wrapped provider; null results are not stored, and entries stay for
				// the lifetime of the thread.
				Object ret = map.get(unscoped);
				if (ret == null) {
					ret = unscoped.get();
					if (ret != null)
						map.put(unscoped, ret);
				}
				return ret;
			}

			public Class<?> getType() {
				return unscoped.getType();
			}
		};
	}
}
