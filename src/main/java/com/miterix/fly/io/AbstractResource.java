/*
 * Base for named, typed resources that are read through a callback: read opens the subclass's
 * stream, hands it to the callback, returns the callback's result and closes the stream even when
 * the callback throws.
 */
package com.miterix.fly.io;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractResource implements Resource{
  private String mName;
  private String mContentType;
  
  /**
   * Leaves name and content type null; subclasses may fill them through the protected setters.
   */
  public AbstractResource(){
  }
  
  public AbstractResource(String name){
    mName = name;
  }
  
  public AbstractResource(String name,String contentType){
    mName = name;
    mContentType = contentType;
  }
  
  public String getName() {
    return mName;
  }
 
  public String getContentType(){
    return mContentType;
  }
  
  protected void setName(String name){
    mName = name;
  }
  
  protected void setContentType(String contentType){
    mContentType = contentType;
  }
   
  public Object read(InputStreamCallback cb) throws IOException { 
    // If opening fails, the IOException propagates before the try, so there is no stream to close.
    InputStream is = getInputStream();
    try{
      return cb.callbackWithInputStream(is);
    }finally{
      is.close();
    }   
  }
  
  protected abstract InputStream getInputStream() throws IOException ;  
}
