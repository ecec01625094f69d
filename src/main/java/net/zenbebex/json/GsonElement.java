package net.zenbebex.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

/**
 * A JsonType over a Gson element. JSON null reads back as null from every as* method.
 */
class GsonElement implements JsonType {
    final JsonElement element;

    GsonElement(final JsonElement element) {
        this.element = element;
    }

    /**
     * The Gson element of any JsonType; null gives JSON null.
     */
    static JsonElement toElement(final JsonType value) {
        if (null == value) return JsonNull.INSTANCE;
        if (value instanceof GsonElement) return ((GsonElement) value).element;
        return JsonParser.parseString(value.toString());
    }

    /**
     * Objects and arrays get their own wrapper types, as in Jsons.parse.
     */
    static JsonType wrap(final JsonElement je) {
        if (je.isJsonObject()) return new GsonObject(je.getAsJsonObject());
        if (je.isJsonArray()) return new GsonArray(je.getAsJsonArray());
        return new GsonElement(je);
    }

    @Override
    public String asString() {
        return element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public Boolean asBoolean() {
        return element.isJsonNull() ? null : element.getAsBoolean();
    }

    @Override
    public Integer asInteger() {
        return element.isJsonNull() ? null : element.getAsInt();
    }

    @Override
    public Long asLong() {
        return element.isJsonNull() ? null : element.getAsLong();
    }

    @Override
    public Double asDouble() {
        return element.isJsonNull() ? null : element.getAsDouble();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
