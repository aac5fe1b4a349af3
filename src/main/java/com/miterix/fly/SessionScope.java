/*
 * Caches a provider's instance in the current HTTP session, creating the session if needed, so
 * lookups across one user's requests share it. With no request cycle on the thread, every call
 * returns a fresh unscoped result.
 */
package com.miterix.fly;

import com.miterix.fly.web.ContextHolder;
import com.miterix.fly.web.RequestCycle;

import javax.servlet.http.HttpSession;

class SessionScope implements Scope {

        public Provider scope(final Provider unscoped) {
            return new Provider() {
                public Object get() {
                    RequestCycle rc = ContextHolder.getRequestCycle();
                    if (rc == null)
                        return unscoped.get();
                    HttpSession se = rc.getRequest().getSession(true);
                    // The key is the shared prefix plus the wrapped provider's hash code.
                    String key = Scope.SCOPED_INSTANCE_PREFIX+unscoped.hashCode();
                    Object ret = se.getAttribute(key);
                    if (ret == null) {
                        ret = unscoped.get();
                        se.setAttribute(key, ret);
                    }
                    return ret;
                }
                
                public Class getType() {
                    return unscoped.getType();
                }
            };

        }

}
