/*
 * Builder for action links whose toString gives the URL to request.
 */
package com.miterix.fly.web;

public interface ActionURL {
	public void setName(String name);

	public void setParameter(String name, String value);
	public void setParameter(String name, String[] value);
	
	public String toString();
}
