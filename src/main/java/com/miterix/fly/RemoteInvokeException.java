/*
 * Web exception used to report failures raised while a remote method runs; RemoteInvocationHandler
 * wraps the unwrapped cause in it.
 */
package com.miterix.fly;

import com.miterix.fly.web.WebException;

public class RemoteInvokeException extends WebException {

    private static final long serialVersionUID = -5324852759663631168L;

    public RemoteInvokeException(String msg) {
        super(msg);
    }

    public RemoteInvokeException(Throwable t) {
        super(t);
    }

    public RemoteInvokeException(String msg,Throwable t) {
        super(msg,t);
    }
}
