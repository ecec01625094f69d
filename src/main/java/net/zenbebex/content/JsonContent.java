/*
 * Holds JSON content as a parsed value together with its text, built either from bytes or from an
 * existing value.
 */
package net.zenbebex.content;

import java.nio.charset.Charset;

import net.zenbebex.json.JsonType;
import net.zenbebex.json.Jsons;

public final class JsonContent extends BinaryContent {

    private final JsonType value;
    private final String valueAsString;

    public JsonContent(byte[] raw, Charset charset) {
        super(new ContentType(ContentType.JSON, charset), raw);
        valueAsString = new String(raw, charset);
        value = Jsons.parse(valueAsString);
    }

    /**
     * No raw bytes are kept here, so toByteArray re-encodes the text instead of returning the
     * superclass array.
     */
    public JsonContent(JsonType value) {
        super(new ContentType(ContentType.JSON, Charset.defaultCharset()),  null);
        this.value = value;
        valueAsString = this.value.toString();
    }

    @Override
    public byte[] toByteArray() {
        // Encodes with the type's charset, which is the platform default for values built in
        // memory.
        return asString().getBytes(type().charset());
    }

    @Override
    public String asString() {
        return valueAsString;
    }

    @Override
    public JsonType asJsonType() {
        return value;
    }
}
