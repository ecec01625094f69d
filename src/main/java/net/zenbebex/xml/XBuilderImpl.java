/*
 * Wraps one DOM element, and each appendChild creates a text-bearing child in the same owner
 * document and returns a new builder whose parent() leads back here.
 */
package net.zenbebex.xml;

import org.w3c.dom.Element;

class XBuilderImpl implements XBuilder {
    private XBuilder parent;
    private final Element element;

    /**
     * A builder made this way has no parent, so parent() returns null.
     */
    XBuilderImpl(Element element) {
        this(null, element);
    }

    XBuilderImpl(XBuilder parent, Element element) {
        this.parent = parent;
        this.element = element;
    }

    @Override
    public XBuilder appendChild(String name, String value) {
        Element ne = element.getOwnerDocument().createElement(name);
        ne.setTextContent(value);
        element.appendChild(ne);
        // The child's builder is returned rather than this one, so chained calls nest deeper and
        // parent() is needed to add siblings.
        return new XBuilderImpl(this, ne);
    }

    @Override
    public XBuilder parent() {
        return parent;
    }
}
