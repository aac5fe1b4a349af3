/*
 * Caches a provider's instance as an attribute of the current HTTP request, so lookups within one
 * request share it. With no request cycle on the thread, every call returns a fresh unscoped
 * result.
 */
package com.miterix.fly;

import com.miterix.fly.web.ContextHolder;
import com.miterix.fly.web.RequestCycle;

import javax.servlet.http.HttpServletRequest;

class RequestScope implements Scope {

        public Provider scope(final Provider unscoped) {
            return new Provider() {
                public Object get() {
                    RequestCycle rc = ContextHolder.getRequestCycle();
                    if (rc == null)
                        return unscoped.get();
                    HttpServletRequest req = rc.getRequest();
                    String key = Scope.SCOPED_INSTANCE_PREFIX+unscoped.hashCode();
                    Object ret = req.getAttribute(key);
                    // Null results are not stored, so a provider that returned null is asked again
                    // on the next call.
                    if (ret == null) {
                        ret = unscoped.get();
                        req.setAttribute(key, ret);
                    }
                    return ret;
                }
                
                public Class getType() {
                    return unscoped.getType();
                }
            };

        }

}
