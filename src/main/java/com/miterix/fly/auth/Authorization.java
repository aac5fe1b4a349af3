/*
 * Pluggable check that decides whether a resource may be invoked in the given request cycle.
 */
package com.miterix.fly.auth;

import com.miterix.fly.web.RequestCycle;
import com.miterix.fly.web.WebException;

/**
 * 认证接口
 */
public interface Authorization {

	boolean auth(AuthResource res, RequestCycle cycle) throws WebException;

}
