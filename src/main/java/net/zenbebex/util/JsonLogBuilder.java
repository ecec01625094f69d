/*
 * Records log fields in insertion order and renders them as one Gson JSON object in build. Scalars
 * are stored at once as Gson elements, JsonType values are copied by parsing their text, and
 * nested LogBuilder sections are kept as live references that become JSON only when build runs.
 * Logging a name again replaces its value but keeps its first position, as LinkedHashMap does.
 */
package net.zenbebex.util;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import net.zenbebex.ResultCode;
import net.zenbebex.content.Content;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.json.JsonType;
import net.zenbebex.logging.LogBuilder;

/**
 * Builds one JSON object. A section logged with log(name, LogBuilder) is kept by reference, so
 * what is written into it later still shows in build().
 */
public final class JsonLogBuilder implements LogBuilder {
    private final Map<String, Object> data = new LinkedHashMap<>();

    /**
     * Every log method ends here, and each returns this so that calls can be chained.
     */
    private LogBuilder put(final String name, final Object value) {
        data.put(name, value);
        return this;
    }

    @Override
    public LogBuilder log(final String name, final String value) {
        // A null string is logged as JSON null, not as the text null.
        return put(name, null == value ? JsonNull.INSTANCE : new JsonPrimitive(value));
    }

    @Override
    public LogBuilder log(final String name, final int value) {
        return put(name, new JsonPrimitive(value));
    }

    @Override
    public LogBuilder log(final String name, final long value) {
        return put(name, new JsonPrimitive(value));
    }

    @Override
    public LogBuilder log(final String name, final boolean value) {
        return put(name, new JsonPrimitive(value));
    }

    @Override
    public LogBuilder log(final Throwable throwable) {
        // The full stack trace goes under ex; a null throwable logs the text from Strings.NULL.
        return log("ex", Strings.toString(throwable));
    }

    @Override
    public LogBuilder log(final String name, final Enum<?> value) {
        return log(name, null == value ? null : value.name());
    }

    /**
     * Records the elapsed milliseconds since startTime, the result code and, unless it is null or
     * Strings.NULL, the error description.
     */
    @Override
    public LogBuilder log(final long startTime, final ResultCode retCode, final String errDesc) {
        // Elapsed time is wall-clock milliseconds, e.g. a startTime 250 ms before now logs
        // elapsedTime 250; the result code is logged by its constant name.
        log("elapsedTime", System.currentTimeMillis() - startTime).log("respCode", retCode);
        // An errDesc that equals Strings.NULL is left out, the same as a real null.
        if (null != errDesc && !Strings.NULL.equals(errDesc)) {
            log("errDesc", errDesc);
        }
        return this;
    }

    /**
     * Records the elapsed milliseconds, the HTTP status and the response body, as JSON when it is
     * JSON.
     */
    @Override
    public LogBuilder log(final long startTime, final HttpRespMsg respMsg) {
        log("elapsedTime", System.currentTimeMillis() - startTime).log("httpStatCode", respMsg.statusCode());
        final Content content = respMsg.content();
        if (null != content) {
            // A JSON body is logged as nested JSON; any other body is logged as its string.
            if (content.isJsonType()) log("respContent", content.asJsonType());
            else log("respContent", content.asString());
        }
        return this;
    }

    @Override
    public LogBuilder log(final long startTime, final Throwable throwable) {
        return log("elapsedTime", System.currentTimeMillis() - startTime).log(throwable);
    }

    @Override
    public LogBuilder log(final String name, final JsonType value) {
        // Parsing the text makes a separate Gson copy, so later changes to value do not alter the
        // log.
        return put(name, null == value ? JsonNull.INSTANCE : JsonParser.parseString(value.toString()));
    }

    @Override
    public LogBuilder log(final String name, final LogBuilder section) {
        // Only the reference is stored; the section's content is read when build is called.
        return put(name, section);
    }

    @Override
    public String build() {
        return toJson().toString();
    }

    private JsonObject toJson() {
        final JsonObject jo = new JsonObject();
        data.forEach((k, v) -> {
            final JsonElement je;
            // A JsonLogBuilder section is converted directly, while any other LogBuilder is built
            // to text and parsed, so its build must return JSON text. Every other value here is
            // already a JsonElement, because put is private and each log method passes it one.
            if (v instanceof JsonLogBuilder) je = ((JsonLogBuilder) v).toJson();
            else if (v instanceof LogBuilder) je = JsonParser.parseString(((LogBuilder) v).build());
            else je = (JsonElement) v;
            jo.add(k, je);
        });
        return jo;
    }
}
