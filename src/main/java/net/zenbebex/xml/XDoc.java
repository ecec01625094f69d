/*
 * Document contract whose newBuilder factory starts an XDocBuilderImpl with the given root element
 * name.
 */
package net.zenbebex.xml;

public interface XDoc {

	static XDocBuilder newBuilder(String rootName) {
		return new XDocBuilderImpl(rootName);
	}

	String asString();
}
