package net.zenbebex.json;

/**
 * A JSON array; toString() gives the JSON text.
 */
public interface JsonArray extends JsonType {

    @Override
    default boolean isArray() {
        return true;
    }

    @Override
    default JsonArray asArray() {
        return this;
    }
}
