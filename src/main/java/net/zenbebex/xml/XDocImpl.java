/*
 * Wraps a DOM Document and writes it as XML text through a default JAXP Transformer, turning a
 * TransformerException into an unchecked Kut3NetException.
 */
package net.zenbebex.xml;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.zenbebex.Kut3NetException;

import org.w3c.dom.Document;

class XDocImpl implements XDoc {
	private final Document document;

	XDocImpl(Document document) {
		this.document = document;
	}

	@Override
	public String asString() {
		try {
			final StringWriter sw = new StringWriter();
			// A new factory and transformer are made on each call, with default output settings.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(document), new StreamResult(sw));
			return sw.toString();
		} catch (TransformerException ex) {
			throw new Kut3NetException(ex);
		}
	}
}
