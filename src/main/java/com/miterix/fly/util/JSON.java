package com.miterix.fly.util;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON reading and writing, done by Jackson.
 */
public class JSON {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * Reads a JSON object; a member that is an array of strings comes back as a String[].
   */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> parse(String json) throws IOException {
    Map<String, Object> map = MAPPER.readValue(json, Map.class);
    for (Map.Entry<String, Object> entry : map.entrySet()) {
      if (entry.getValue() instanceof List && ((List<?>) entry.getValue()).stream().allMatch(String.class::isInstance)) {
        entry.setValue(((List<?>) entry.getValue()).toArray(new String[0]));
      }
    }
    return map;
  }

  /**
   * Reads a JSON array of arguments, each element converted to the type at its index.
   */
  public static Object[] parse(String json, Class<?>[] types) throws IOException {
    JsonNode array = MAPPER.readTree(json);
    if (!array.isArray() || array.size() != types.length) {
      throw new IOException("Expected a JSON array of " + types.length + " arguments.");
    }
    Object[] ret = new Object[types.length];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = MAPPER.treeToValue(array.get(i), types[i]);
    }
    return ret;
  }

  public static String toJSONString(Object value) throws IOException {
    return MAPPER.writeValueAsString(value);
  }
}
