/*
 * Creates an empty DOM document holding one root element named at construction, hands out builders
 * on that root, and passes the same document to XDocImpl on build.
 */
package net.zenbebex.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.zenbebex.Kut3NetException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class XDocBuilderImpl implements XDocBuilder {
	private final Document document;
    private Element root;

	XDocBuilderImpl(String rootName) {
	    try {
	        final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setXIncludeAware(false);
	        document = dbf.newDocumentBuilder().newDocument();

	        root = document.createElement(rootName);
	        document.appendChild(root);
	    } catch (ParserConfigurationException ex) {
	        // A parser configuration failure is rethrown unchecked as Kut3NetException, so
	        // construction fails outright rather than leaving the document unset.
	        throw new Kut3NetException(ex);
	    }
	}

    @Override
    public XBuilder root() {
        // Each call returns a fresh parentless builder, but all of them share this one root
        // element, so their edits accumulate in the same document.
        return new XBuilderImpl(root);
    }

	@Override
	public XDoc build() {
		return new XDocImpl(document);
	}
}
