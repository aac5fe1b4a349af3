/*
 * Wraps a servlet request so entries of a map appear as extra parameters. For any name the request
 * itself has, its values win, and the map only fills gaps. Names from both sources are merged
 * once, on first use, and kept in the wrapper.
 */
package com.miterix.fly.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class RequestUtils {
  public static HttpServletRequest merge(final Map map,
      HttpServletRequest request) {
    return new HttpServletRequestWrapper(request) {
      // Filled lazily, so keys or parameters added after the first call are missing from the
      // names.
      private String[] mParamNames;

      private String[] getPns() {
        if (mParamNames == null) {
          mParamNames = RequestUtils.mergeParameterNameArray(
              (HttpServletRequest) this.getRequest(), map);
        }
        return mParamNames;
      }

      public Enumeration getParameterNames() {
        return CollectionUtils.ArrayToEnumeration(this.getPns());
      }

      public String getParameter(String name) {
        // A request parameter shadows a map entry of the same name.
        String ret = super.getParameter(name);
        if (ret != null) {
          return ret;
        }
        Object value = map.get(name);
        if (value == null) {
          return null;
        } else if (value instanceof String) {
          return (String) value;
        } else if (value instanceof String[]) {
          // Takes the first element of an array, as getParameter does for multi-valued parameters;
          // other objects go through toString.
          return ((String[]) value)[0];
        } else {
          return value.toString();
        }
      }

      public String[] getParameterValues(String name) {
        String[] ret = super.getParameterValues(name);
        if (ret != null) {
          return ret;
        }
        Object value = map.get(name);
        if (value == null) {
          return null;
        } else if (value instanceof String[]) {
          return (String[]) value;
        } else {
          // Any other value, such as the Integer 5, becomes the one-element array {"5"}.
          return new String[] { value.toString() };
        }
      }

      public Map getParameterMap() {
        String[] pns = this.getPns();
        Map ret = new HashMap(pns.length);
        for (int i = 0; i < pns.length; i++) {
          // Values come from getParameterValues, so each name maps to a String array, preferring
          // the request's values.
          ret.put(pns[i], getParameterValues(pns[i]));
        }
        return ret;
      }
    };

  }

  private static String[] mergeParameterNameArray(HttpServletRequest request,
      Map map) {
    // The set keeps names present in both sources only once: map keys {a, b} and request names {b,
    // c} give three names in no fixed order.
    HashSet pns = new HashSet();
    Iterator it = map.keySet().iterator();
    while (it.hasNext()) {
      // Keys are cast to String, so a key of another type throws ClassCastException.
      pns.add((String) it.next());
    }
    Enumeration en = request.getParameterNames();
    while (en.hasMoreElements()) {
      pns.add((String) en.nextElement());
    }
    return (String[]) pns.toArray(new String[0]);
  }
}
