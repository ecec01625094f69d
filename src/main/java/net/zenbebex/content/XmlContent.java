/*
 * Stores XML as bytes tagged with the XML type; each constructor converts its input down to bytes,
 * a document via asString and a string via the given or default charset. Nothing is parsed here;
 * Content.parse hands the text to a parser on demand.
 */
package net.zenbebex.content;

import java.nio.charset.Charset;

import net.zenbebex.xml.XDoc;

public class XmlContent extends BinaryContent {

    public XmlContent(byte[] data, Charset charset) {
        super(new ContentType(ContentType.XML, charset), data);
    }

    public XmlContent(String doc, Charset charset) {
        this(doc.getBytes(charset), charset);
    }

    public XmlContent(String doc) {
        this(doc, Charset.defaultCharset());
    }

    public XmlContent(XDoc doc, Charset charset) {
        this(doc.asString(), charset);
    }

    public XmlContent(XDoc doc) {
        this(doc, Charset.defaultCharset());
    }
}
