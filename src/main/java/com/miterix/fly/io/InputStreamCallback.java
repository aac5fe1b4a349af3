/*
 * Processes an open resource stream and returns a result; AbstractResource closes the stream
 * afterwards.
 */
package com.miterix.fly.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 回调函数，用于把资源的inputstream交换给回调函数进行处理
 */
public interface InputStreamCallback {
  Object callbackWithInputStream(InputStream is)throws IOException;
}
