/*
 * Lazily creates and shares one instance per scoped provider, so each binding made singleton gets
 * its own instance; get is synchronized.
 */
package com.miterix.fly;

class SingletonScope implements Scope {

	public Provider scope(final Provider unscoped) {
		return new Provider() {
			private Object mSingleton;

			public synchronized Object get() {
				if (mSingleton == null)
					mSingleton = unscoped.get();
				return mSingleton;
			}

			public Class<?> getType() {
				return unscoped.getType();
			}
		};
	}

}
