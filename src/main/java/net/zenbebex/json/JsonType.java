/*
 * Typed read view of a JSON value. isObject and isArray default to false, and asObject and asArray
 * throw unless overridden, so callers check isObject before calling asObject.
 */
package net.zenbebex.json;

public interface JsonType {

    String asString();
    Boolean asBoolean();
    Integer asInteger();
    Long asLong();
    Double asDouble();

    default boolean isObject() { return false;}
    default boolean isArray() { return false;}

    default JsonObject asObject() { throw new UnsupportedOperationException("Not implemented");}
    default JsonArray asArray() { throw new UnsupportedOperationException("Not implemented"); }

}
