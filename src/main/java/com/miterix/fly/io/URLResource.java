/*
 * A resource read from a URL, whose stream is opened anew on each read; its name and content type
 * stay null.
 */
package com.miterix.fly.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLResource extends AbstractResource{
  private  URL mURL;
  public URLResource(URL url){
    mURL = url;
  }
  
  protected InputStream getInputStream() throws IOException{
    return mURL.openStream();
  }  
}
