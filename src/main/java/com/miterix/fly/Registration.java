/*
 * Handle returned by installing a module; uninstall withdraws its bindings.
 */
package com.miterix.fly;

public interface Registration {
    void uninstall();
}
