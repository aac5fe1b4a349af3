/*
 * Adapts an array to the Enumeration interface, walking it with a cursor over the array.
 */
package com.miterix.fly.util;

import java.util.Enumeration;

public class CollectionUtils {
  public static Enumeration  ArrayToEnumeration(Object[] array){
    return new Enumeration(){
      private int mCursor = 0;
      
      public boolean hasMoreElements(){
        if(mCursor < array.length){
          return true;
        }else{
          return false;
        }
      }
      
      public Object nextElement(){
        // The array is read as it is at each call, not copied; past the end this throws
        // ArrayIndexOutOfBoundsException.
        return array[mCursor++];
      }
    }; 
  }
}
