/*
 * Turns Spring bean factories into modules that bind every bean definition name to a provider
 * fetching that bean from the factory on each get. A factory can come from a URL, a file name or
 * an existing ListableBeanFactory. When Spring calls setBeanFactory, the factory is kept in a
 * static field shared by all instances, and defaultModule builds its module from that factory. If
 * no listable factory has been set, defaultModule falls back to a module that binds nothing.
 */
package com.miterix.fly.spring;

import com.miterix.fly.Binder;
import com.miterix.fly.Module;
import com.miterix.fly.Provider;

import java.net.URL;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

public class SpringIntegration implements BeanFactoryAware {
  /**
   * Static, so the factory from the most recent setBeanFactory call on any instance is the one
   * defaultModule uses.
   */
  private static BeanFactory mBeanFactory;

  // 啥也不做，避免判断空
  private static Module EMPTY_MODULE = new Module() {
    public void configure(Binder binder) {
    }
  };

  static public Module defaultModule() {
    // A factory that cannot list its bean names yields the empty module.
    if (mBeanFactory != null && mBeanFactory instanceof ListableBeanFactory) {
      return SpringIntegration
          .makeModule((ListableBeanFactory) mBeanFactory);
    }
    return EMPTY_MODULE;
  }

  public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
    mBeanFactory = beanFactory;
  }

  static public Module makeModule(URL url) {
    Resource res = new UrlResource(url);
    // The context is built and refreshed here, so XML errors surface at this call and not later
    // during configure.
    return makeModule(new XmlApplicationContext(res));
  }

  static public Module makeModule(String filename) {
    return makeModule(new FileSystemXmlApplicationContext(filename));
  }

  static public Module makeModule(ListableBeanFactory fact) {
    return new Module() {
      public void configure(Binder binder) {
        // Bean names are read when configure runs, not when the module is made.
        SpringIntegration.bindAll(binder, fact);
      }
    };
  }

  
  static public void bindAll(Binder binder, ListableBeanFactory fact) {
    String[] ss = fact.getBeanDefinitionNames();
    for (int i = 0; i < ss.length; i++) {
      // get asks the factory on every call, so Spring's scope rules decide whether callers share
      // one bean instance.
      binder.bind(ss[i]).toProvider(new InternalProvider(fact, ss[i]));
    }
  }

  private static class InternalProvider implements Provider {
    private String mName;
    private BeanFactory mFact;

    private InternalProvider(BeanFactory fact, String name) {
      mFact = fact;
      mName = name;
    }

    public Object get() {
      return mFact.getBean(mName);
    }

    public Class<?> getType() {
      return mFact.getType(mName);
    }
  }

  /**
   * Feeds one preloaded Resource to Spring's XML context instead of resolving location strings.
   */
  private static class XmlApplicationContext extends AbstractXmlApplicationContext {
    private String[] mConfigLocations;
    private Resource[] mConfigResources;

    XmlApplicationContext(Resource res) {
      mConfigLocations = new String[] { res.getFilename() };
      mConfigResources = new Resource[] { res };
      // Loading needs both fields set first, so refresh comes last in the constructor.
      refresh();
    }

    protected String[] getConfigLocations() {
      return mConfigLocations;
    }

    protected Resource[] getConfigResources() {
      return mConfigResources;
    }

    /**
     * Any path resolves to the one configured resource.
     */
    protected Resource getResourceByPath(String path) {
      return mConfigResources[0];
    }
  }
}
