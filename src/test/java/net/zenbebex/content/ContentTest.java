/*
 * Tests how Content.fromInputStream picks a Content kind from the content type header. It also
 * tests how ContentType.parse splits a header into a name and a charset.
 */
package net.zenbebex.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ContentTest {

    private static Content read(final String body, final String type) throws IOException {
        return Content.fromInputStream(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), type);
    }

    @Test
    void fromInputStreamByContentType() throws IOException {
        // Type matching ignores case and the charset parameter.
        final Content json = read("{\"a\":1}", "Application/JSON; charset=UTF-8");
        assertTrue(json.isJsonType());
        assertEquals(1, json.asJsonObject().getInteger("a"));

        final Content form = read("a=1&b=2", "application/x-www-form-urlencoded");
        assertEquals("2", form.asForm().getString("b"));

        final Content xml = read("<a/>", "application/xml");
        assertTrue(xml instanceof XmlContent);
        assertEquals("<a/>", xml.asString());

        final Content other = read("hi", "text/plain");
        assertEquals("text/plain", other.type().name());
        assertEquals("hi", other.asString());
        // Plain text content is not JSON, so asJsonType gives null.
        assertNull(other.asJsonType());

        // A null type falls back to binary content.
        assertEquals(ContentType.BINARY, read("x", null).type().name());
        // An empty body yields null rather than an empty Content.
        assertNull(read("", "text/plain"));
        // asJsonObject casts the parsed value, so a JSON array body throws ClassCastException.
        assertThrows(ClassCastException.class, () -> read("[1]", "application/json").asJsonObject());
    }

    @Test
    void contentTypeParse() {
        final ContentType json = ContentType.parse("application/json; charset=UTF-8");
        assertEquals(ContentType.JSON, json.name());
        assertEquals(StandardCharsets.UTF_8, json.charset());
        // The header form drops the space after the semicolon.
        assertEquals("application/json;charset=UTF-8", json.asHttpHeaderValue());
        assertNull(ContentType.parse("application/xml").charset());
        assertEquals("<a/>", new BinaryContent(ContentType.parse("application/xml"), "<a/>".getBytes(StandardCharsets.UTF_8)).asString());
        // ContentType.parse gives null for text/html and for null, even though fromInputStream
        // still gave text/plain content a named type.
        assertNull(ContentType.parse("text/html"));
        assertNull(ContentType.parse(null));
    }
}
