package com.miterix.fly.util;

import com.miterix.fly.io.Resource;
import com.miterix.fly.io.ResourceLoader;
import com.miterix.fly.io.URLResource;

import java.io.IOException;

import javax.servlet.ServletContext;

/**
 * Loads resources of the web application through its servlet context.
 */
public class ServletContextResourceLoader implements ResourceLoader {
  private ServletContext mContext;

  public ServletContextResourceLoader(ServletContext context) {
    mContext = context;
  }

  public Resource getResource(String name) throws IOException {
    return new URLResource(mContext.getResource(name));
  }
}
