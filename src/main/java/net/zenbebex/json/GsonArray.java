/*
 * Wraps a Gson array as a JsonArray, whether new, made with an initial capacity or given.
 */
package net.zenbebex.json;

class GsonArray extends GsonElement implements JsonArray {

    GsonArray() {
        this(new com.google.gson.JsonArray());
    }

    GsonArray(final int size) {
        this(new com.google.gson.JsonArray(size));
    }

    GsonArray(final com.google.gson.JsonArray ja) {
        super(ja);
    }
}
