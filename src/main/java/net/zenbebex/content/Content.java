/*
 * Represents a request or response body by its type and bytes, with default conversions that
 * subclasses override. fromInputStream reads a whole stream and picks JSON, form, XML or binary
 * content from the media type. asString, asJsonObject and parse all build on toByteArray or
 * asJsonType.
 */
package net.zenbebex.content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import net.zenbebex.http.Form;
import net.zenbebex.http.FormUrlEncodedContent;
import net.zenbebex.json.JsonObject;
import net.zenbebex.json.JsonType;
import net.zenbebex.rest.Context;
import net.zenbebex.xml.XDocParser;

public interface Content {

    ContentType type();

    default boolean isJsonType() {
        ContentType contentType = type();
        if(null == contentType)
            return false;
        return contentType.isJsonType();
    }

    default Context context() {
        return null;
    }

    default void context(Context ctx) {
    }

    /**
     * Returns null for a null stream or an empty body. Parameters after ';' are dropped before
     * matching, so "application/json; charset=utf-8" becomes JSON content decoded with the
     * platform default charset, not the one named in the header. A null type becomes octet-stream
     * and lands in the binary branch.
     */
    static Content fromInputStream(InputStream is, String contentType) throws IOException {
        if (null == is) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int read;
        // Reading stops when read returns -1 at the end of the stream.
        while ((read = is.read(buf)) > 0) {
            baos.write(buf, 0, read);
        }
        byte[] bs = baos.toByteArray();
        if (0 == bs.length) {
            return null;
        }
        Charset cs = Charset.defaultCharset();
        if (null == contentType) {
            contentType = ContentType.BINARY;
        } else {
            int i = contentType.indexOf(';');
            if (-1 != i) {
                contentType = contentType.substring(0, i).trim();
            }
        }
        // Matching is lower-cased, but the binary branch keeps the original casing in the type
        // name.
        switch (contentType.toLowerCase()) {
            case ContentType.JSON:
                return new JsonContent(bs, cs);
            case ContentType.FORM_URL_ENCODED:
                return new FormUrlEncodedContent(Form.from(new String(bs, cs)), cs);
            case ContentType.XML:
                return new XmlContent(bs, cs);
            default:
                return new BinaryContent(new ContentType(contentType, cs), bs);
        }
    }

    byte[] toByteArray();

    default String asString() {
        byte[] bs = toByteArray();
        if (null == bs) {
            return null;
        }
        // A type with no charset is read with the platform default, as fromInputStream does.
        return new String(bs, null == type().charset() ? Charset.defaultCharset() : type().charset());
    }

    default JsonType asJsonType() {
        return null;
    }

    /**
     * Returns null when no JSON value is available, as with the default asJsonType, and throws
     * ClassCastException when the JSON is not an object.
     */
    default JsonObject asJsonObject() {
        JsonType j = asJsonType();
        if (null == j) {
            return null;
        }
        if (j.isObject()) {
            return j.asObject();
        }
        throw new ClassCastException("Cannot cast " + j.getClass().getCanonicalName() + " to " + JsonObject.class.getCanonicalName());
    }

    default Form asForm() {
        return null;
    }

    default void parse(XDocParser parser) {
        parser.parse(asString());
    }
}
