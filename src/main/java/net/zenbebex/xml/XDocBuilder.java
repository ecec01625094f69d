/*
 * Two-step contract in which content is added through root() and build() then produces the XDoc.
 */
package net.zenbebex.xml;

public interface XDocBuilder {

    XBuilder root();

	XDoc build();
}
