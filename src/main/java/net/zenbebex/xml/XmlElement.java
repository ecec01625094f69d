/*
 * Value object for one parsed element, with its name fixed at construction and its type and text
 * filled in later through package-private setters.
 */
package net.zenbebex.xml;

import javax.xml.namespace.QName;

public final class XmlElement {
    private final QName name;
    private String id;
    private String type;
    private String data;

    public XmlElement(QName name) {
        this.name = name;
    }
    public QName name() {
        return this.name;
    }
    /**
     * Null when the element had no xsi:type attribute; otherwise it holds the attribute value as
     * written.
     */
    public String type() {
        return this.type;
    }
    public String data() {
        return this.data;
    }
    void data(String value) {
        this.data = value;
    }
    void type(String value) {
        this.type = value;
    }
}
