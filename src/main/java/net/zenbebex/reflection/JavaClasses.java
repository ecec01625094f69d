/*
 * Process-wide registry that maps a class's canonical name to its Schema. setSchema replaces any
 * earlier entry, and getFieldMappers returns null for a class that was never registered.
 */
package net.zenbebex.reflection;

import java.util.HashMap;
import java.util.Map;

import net.zenbebex.entity.Schema;

//TODO: Thread safe
public enum JavaClasses {
  INSTANCE;

  private final Map<String, Schema> schemas = new HashMap<>();

  public Schema getFieldMappers(final Class<?> clazz) {
    return this.schemas.get(clazz.getCanonicalName());
  }

  public void setSchema(final Class<?> clazz, final Schema schema) {
    this.schemas.put(clazz.getCanonicalName(), schema);
  }
}
