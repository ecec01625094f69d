/*
 * Checks Form parsing and encoding of URL-encoded pairs, including round trips, and XDoc building
 * read back through XDocParser. It also covers href references resolved through multiRef elements
 * and the error callback on malformed XML.
 */
package net.zenbebex.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.zenbebex.Kut3NetException;
import net.zenbebex.http.Form;

import org.junit.jupiter.api.Test;

class FormAndXmlTest {

    @Test
    void formFromAsStringAndGetString() {
        // A key with "=" and nothing after it and a bare key both give an empty string.
        final Form f = Form.from("a=1&b=&c");
        assertEquals("1", f.getString("a"));
        assertEquals("", f.getString("b"));
        assertEquals("", f.getString("c"));
        final TreeMap<String, String> all = new TreeMap<>();
        // A TreeMap sorts the entries, so the string comparison does not depend on iteration
        // order.
        f.foreach(all::put);
        assertEquals("{a=1, b=, c=}", all.toString());

        // The builder keeps raw values; asString encodes them, turning the space into "+" and "&"
        // into "%26", and the number into its decimal text.
        final Form built = Form.newBuilder().set("q", "x y&z").set("n", 5).build();
        assertEquals("x y&z", built.getString("q"));
        assertTrue(built.asString().contains("q=x+y%26z"));
        assertTrue(built.asString().contains("n=5"));
        // A pair with two "=" signs is rejected.
        assertThrows(Kut3NetException.class, () -> Form.from("a=b=c"));

        // Both "%20" and "+" decode to a space; re-encoding writes "+", and a second
        // parse-and-encode gives the same string.
        final Form posted = Form.from("q=a%20b+c&r=x%26y");
        assertEquals("a b c", posted.getString("q"));
        assertEquals("x&y", posted.getString("r"));
        assertEquals(posted.asString(), Form.from(posted.asString()).asString());
        assertTrue(posted.asString().contains("q=a+b+c"));
        assertTrue(posted.asString().contains("r=x%26y"));
    }

    @Test
    void builtDocumentReadsBackThroughTheParser() {
        final XDocBuilder b = XDoc.newBuilder("order");
        // appendChild returns the new child, so parent() steps back to the root and the two items
        // become siblings.
        b.root().appendChild("item", "pen").parent().appendChild("item", "ink");
        final String xml = b.build().asString();

        final List<String> items = new ArrayList<>();
        new XDocParser().elementSelector(q -> "item".equals(q.getLocalPart()))
                .onElementFound(e -> items.add(e.data())).parse(xml);
        assertEquals(List.of("pen", "ink"), items);
    }

    @Test
    void hrefIsResolvedByItsMultiRef() {
        // ret carries no text, only href="#id1"; the parser is expected to report it with the type
        // and text of the multiRef whose id is id1, while other is not selected.
        final String xml = "<r xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<ret href=\"#id1\"/><other>o</other>"
                + "<multiRef id=\"id1\" xsi:type=\"xsd:string\">hello</multiRef></r>";
        final List<String> found = new ArrayList<>();
        final XDocParser p = new XDocParser().elementSelector(q -> "ret".equals(q.getLocalPart()))
                .onElementFound(e -> found.add(e.type() + "=" + e.data()));
        p.parse(xml);
        assertEquals(List.of("xsd:string=hello"), found);
        // The referenced element can still be looked up on the parser after parse() returns.
        assertEquals("xsd:string", p.ref("#id1").type());

        final List<Throwable> errors = new ArrayList<>();
        // The unclosed b makes the document malformed; the parser reports one error to the handler
        // instead of throwing.
        new XDocParser().onError(errors::add).elementSelector(q -> true).parse("<a><b></a>");
        assertEquals(1, errors.size());
    }
}
