package net.zenbebex.json;

import java.util.function.BiConsumer;

/**
 * A JSON object whose setters return this for chaining. A getter returns null for a missing key
 * and for JSON null; toString() gives the JSON text.
 */
public interface JsonObject extends JsonType {

    JsonObject set(String name, String value);

    JsonObject set(String name, int value);

    JsonObject set(String name, long value);

    JsonObject set(String name, JsonType value);

    /**
     * Stores the constant's name.
     */
    JsonObject set(String name, Enum<?> value);

    String getString(String name);

    Integer getInteger(String name);

    Long getLong(String name);

    Double getDouble(String name);

    Boolean getBoolean(String name);

    JsonObject getObject(String name);

    void foreach(BiConsumer<String, JsonType> action);

    @Override
    default boolean isObject() {
        return true;
    }

    @Override
    default JsonObject asObject() {
        return this;
    }
}
