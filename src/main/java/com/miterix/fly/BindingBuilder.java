/*
 * Completes a binding with a fixed instance or a provider; a provider binding can then be given a
 * scope.
 */
package com.miterix.fly;

public interface BindingBuilder {
    void toInstance(Object instance);
    ScopedBindingBuilder toProvider(Provider prov);
}
