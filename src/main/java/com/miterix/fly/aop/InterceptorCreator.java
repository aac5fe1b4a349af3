/*
 * Final class that declares no members, so it has only the default constructor.
 */
package com.miterix.fly.aop;

public final class InterceptorCreator {

}
