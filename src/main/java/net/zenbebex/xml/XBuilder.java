/*
 * Fluent contract for appending named text children and climbing back to a parent builder.
 */
package net.zenbebex.xml;

public interface XBuilder {

    XBuilder appendChild(String name, String value);

    XBuilder parent();
}
