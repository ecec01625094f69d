/*
 * Names a media type with an optional charset and renders it as a header value.
 */
package net.zenbebex.content;

import java.nio.charset.Charset;

public final class ContentType {

    public static final String JSON = "application/json";
    public static final String HTML = "text/html";
    public static final String BINARY = "application/octet-stream";
    public static final String XML = "application/xml";
    public static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";

    private final String name;
    private final Charset charset;

    public ContentType(String name, Charset charset) {
        this.name = name;
        this.charset = charset;
    }

    /**
     * Recognises only form, XML and JSON types; null, HTML, octet-stream, any other type and an
     * empty string all return null. Only the first parameter is examined, and a charset name that
     * Charset.forName rejects throws. Example: "Application/JSON; Charset=UTF-8" splits into two
     * parts, the first matches JSON, the second lowers to "charset=utf-8", and the text after '='
     * gives UTF-8.
     */
    public static ContentType parse(String str) {
        if (null != str) {
            String[] parts = str.split(";");
            // ";" splits to an empty array, which this check turns into null.
            if (parts.length > 0) {
                String value = null;
                Charset charset = null;
                switch (parts[0].trim().toLowerCase()) {
                    case FORM_URL_ENCODED:
                        value = FORM_URL_ENCODED;
                        break;
                    case XML:
                        value = XML;
                        break;
                    case JSON:
                        value = JSON;
                        break;
                    default:
                        return null;
                }
                if (parts.length > 1) {
                    String part1 = parts[1].trim().toLowerCase();
                    int i = part1.indexOf("charset");
                    if (i != -1) {
                        // The '=' is searched from the start of the part, not just after
                        // "charset".
                        i = part1.indexOf("=");
                        if (i != -1) {
                            charset = Charset.forName(part1.substring(i + 1).trim());
                        }
                    }
                }
                return new ContentType(value, charset);
            }
        }
        return null;
    }

    public String name() {
        return name;
    }

    public Charset charset() {
        return charset;
    }

    public boolean isJsonType() {
        return JSON.equals(name);
    }

    public String asHttpHeaderValue() {
        // With UTF-8 this yields "application/json;charset=UTF-8"; with no charset it yields only
        // the name.
        return name() + (null == charset ? "" : ";charset=" + charset.displayName());
    }
}
