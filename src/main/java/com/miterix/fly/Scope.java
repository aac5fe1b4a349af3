/*
 * Wraps a provider so instances are shared for a lifetime; the constants give built-in singleton,
 * thread, request and session scopes.
 */
package com.miterix.fly;

public interface Scope {
    Scope SINGLETON_SCOPE=new SingletonScope();
    Scope THREADLOCAL_SCOPE=new ThreadLocalScope();
    String SCOPED_INSTANCE_PREFIX="com.miterix.web.scoped.prefix.";
    Scope REQUEST_SCOPE=new RequestScope();
    Scope SESSION_SCOPE=new SessionScope();
    Provider scope(Provider unscoped);
}
