/*
 * Thin wrapper around one shared Gson instance that turns objects into JSON strings and JSON
 * strings back into objects.
 */
package com.cyretro.jane.data.serializer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Serializer {

  private final Gson gson = new Gson();

  public String toJson(Object src, Class clazz) {
    return gson.toJson(src, clazz);
  }

  /**
   * Use this Type overload for generic types such as List<Preview>, because a Class value cannot
   * carry the element type.
   */
  public String toJson(Object src, Type type) {
    return gson.toJson(src, type);
  }

  public <T> T fromJson(String json, Class<T> clazz) {
    return gson.fromJson(json, clazz);
  }

  public <T> T fromJson(String json, Type type) {
    return gson.fromJson(json, type);
  }

}
