package com.miterix.fly.io;

import java.io.IOException;

/**
 * A named, typed source of bytes read through a callback.
 */
public interface Resource {

  String getName();

  /**
   * 返回资源的类型，如 text/xml,text/javascript 等等
   */
  String getContentType();

  /**
   * 从资源中读取内容。
   * 
   * @param cb
   *          回调函数，用于把资源的inputstream交换给回调函数进行处理
   * @return 返回回调函数的处理结果，可以是null
   * @throws IOException
   */
  Object read(InputStreamCallback cb) throws IOException;
}
