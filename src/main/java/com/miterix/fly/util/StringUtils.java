package com.miterix.fly.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
  private static final Pattern KEY = Pattern.compile("\\{([^{}]*)\\}");

  public static boolean isBlank(String str) {
    return str == null || str.trim().length() == 0;
  }

  /**
   * The text as a double-quoted JavaScript string literal.
   */
  public static String quote(String str) {
    StringBuilder ret = new StringBuilder("\"");
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
      case '"':
        ret.append("\\\"");
        break;
      case '\\':
        ret.append("\\\\");
        break;
      case '\n':
        ret.append("\\n");
        break;
      case '\r':
        ret.append("\\r");
        break;
      case '\u2028':
        ret.append("\\u2028");
        break;
      case '\u2029':
        ret.append("\\u2029");
        break;
      default:
        ret.append(c);
      }
    }
    return ret.append('"').toString();
  }

  /**
   * Replaces each {key} in the text with the map's value for key.
   */
  public static String format(String source, StringMap map) {
    Matcher m = KEY.matcher(source);
    StringBuffer ret = new StringBuffer();
    while (m.find()) {
      String value = map.get(m.group(1));
      m.appendReplacement(ret, Matcher.quoteReplacement(value == null ? "" : value));
    }
    m.appendTail(ret);
    return ret.toString();
  }

  /**
   * Replaces each {0}, {1}, ... in the text with the argument at that index; other keys stay.
   */
  public static String format(String source, final Object[] args) {
    return format(source, new StringMap() {
      public String get(String key) {
        if (key.matches("\\d{1,9}") && Integer.parseInt(key) < args.length) {
          return String.valueOf(args[Integer.parseInt(key)]);
        }
        return "{" + key + "}";
      }
    });
  }
}
