/*
 * Lets a Gson JsonObject be read and written through the JsonObject interface. The same Gson
 * object is held here and as GsonElement's element, so writes show in toString and in the as*
 * methods. Setters add or replace a property and return this. Getters treat a missing name and
 * JSON null alike and return null; any other value goes through Gson's getAs* calls, which throw
 * when the value does not fit the type asked for.
 */
package net.zenbebex.json;

import com.google.gson.JsonElement;

import java.util.function.BiConsumer;

class GsonObject extends GsonElement implements JsonObject {
    private final com.google.gson.JsonObject jo;

    GsonObject() {
        this(new com.google.gson.JsonObject());
    }

    GsonObject(final com.google.gson.JsonObject jo) {
        super(jo);
        this.jo = jo;
    }

    @Override
    public JsonObject set(final String name, final String value) {
        jo.addProperty(name, value);
        return this;
    }

    @Override
    public JsonObject set(final String name, final int value) {
        jo.addProperty(name, value);
        return this;
    }

    @Override
    public JsonObject set(final String name, final long value) {
        jo.addProperty(name, value);
        return this;
    }

    @Override
    public JsonObject set(final String name, final JsonType value) {
        // toElement turns null into JSON null and copies a JsonType that is not Gson-backed by
        // parsing its text.
        jo.add(name, toElement(value));
        return this;
    }

    @Override
    public JsonObject set(final String name, final Enum<?> value) {
        // A null enum is stored as JSON null, which getString then reads back as null.
        jo.addProperty(name, null == value ? null : value.name());
        return this;
    }

    private JsonElement get(final String name) {
        final JsonElement je = jo.get(name);
        // Folding JSON null into null here lets every getter share a single null check.
        return null == je || je.isJsonNull() ? null : je;
    }

    @Override
    public String getString(final String name) {
        final JsonElement je = get(name);
        return null == je ? null : je.getAsString();
    }

    @Override
    public Integer getInteger(final String name) {
        final JsonElement je = get(name);
        return null == je ? null : je.getAsInt();
    }

    @Override
    public Long getLong(final String name) {
        final JsonElement je = get(name);
        return null == je ? null : je.getAsLong();
    }

    @Override
    public Double getDouble(final String name) {
        final JsonElement je = get(name);
        return null == je ? null : je.getAsDouble();
    }

    @Override
    public Boolean getBoolean(final String name) {
        final JsonElement je = get(name);
        return null == je ? null : je.getAsBoolean();
    }

    @Override
    public JsonObject getObject(final String name) {
        final JsonElement je = get(name);
        // The wrapper shares the nested Gson object, so setting values through it changes this
        // object too.
        return null == je ? null : new GsonObject(je.getAsJsonObject());
    }

    @Override
    public void foreach(final BiConsumer<String, JsonType> action) {
        // Each value goes through wrap, so nested objects and arrays reach the action as
        // GsonObject and GsonArray.
        jo.entrySet().forEach(e -> action.accept(e.getKey(), wrap(e.getValue())));
    }
}
