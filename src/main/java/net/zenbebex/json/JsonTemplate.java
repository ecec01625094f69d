/*
 * Fills a JSON object pattern by copying every entry of a single JsonObject argument onto it. fill
 * sends object patterns to fillObject, which passes the argument on to the two-object overload.
 * Any other pattern kind or argument shape throws UnsupportedOperationException.
 */
package net.zenbebex.json;

import net.zenbebex.Template;

public class JsonTemplate implements Template<JsonType> {

    @Override
    public JsonType fill(final JsonType pattern, final Object... data) {
        if (pattern.isObject()) return fillObject(pattern.asObject(), data);
        throw new UnsupportedOperationException("Not implemented");
    }

    private JsonObject fillObject(final JsonObject jo, final Object... data) {
        // With no data, the pattern is returned untouched.
        if (null == data || data.length == 0) {
            return jo;
        }
        if (data.length == 1 && data[0] instanceof JsonObject) {
            return fillObject(jo, (JsonObject) data[0]);
        }
        throw new UnsupportedOperationException("Not implemented");
    }

    private JsonObject fillObject(final JsonObject pattern, final JsonObject params) {
        // set is called on the pattern itself and the same instance is returned, so the caller's
        // pattern holds the copied values afterwards.
        params.foreach((k, v) -> pattern.set(k, v));
        return pattern;
    }
}
