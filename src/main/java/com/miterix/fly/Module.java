/*
 * Configuration unit that declares its bindings on the Binder it receives.
 */
package com.miterix.fly;

public interface Module {
    public void configure(Binder binder);
}
