/*
 * Streams an XML string through StAX, collects the text of elements picked by a name selector, and
 * hands each one to a callback that can stop parsing by returning false. Selected elements with an
 * href are parked in multiRefs and delivered only when a later multiRef element with the matching
 * id supplies their type and text. Configure the setters before parse; multiRefs lives on the
 * instance, so its entries persist across parse calls and stay readable through ref.
 */
package net.zenbebex.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public class XDocParser {
    public static final String XML_SCHEMA_INSTANCE_NAME = "http://www.w3.org/2001/XMLSchema-instance";
    /**
     * Keyed by the raw href value, e.g. "#id0", and a multiRef with id "id0" finds that entry
     * because the lookup prepends '#'.
     */
    private final Map<String, XmlElement> multiRefs = new HashMap<>();
    
    /**
     * Without a selector every start tag is ignored, so nothing is ever captured or delivered.
     */
    private Function<QName, Boolean> elementSelector;
    /**
     * The callback returns true to keep reading and false to end parse at once.
     */
    private Function<XmlElement, Boolean> onElementFoundHandler;
    private Consumer<Throwable> errorHandler;
    
    public XDocParser onError(Consumer<Throwable> value) {
        this.errorHandler = value;
        return this;
    }
    public XDocParser elementSelector(Function<QName, Boolean> value) {
        this.elementSelector = value;
        return this;
    }
    public XDocParser onElementFound(Function<XmlElement, Boolean> value) {
        this.onElementFoundHandler = value;
        return this;
    }
    public final XmlElement ref(String id) {
        return this.multiRefs.get(id);
    }
    public void parse(String xml) {
        try {
            final XMLInputFactory factory = XMLInputFactory.newFactory();
            // no DTDs or external entities in parsed input
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            final XMLEventReader reader = factory.createXMLEventReader(new StringReader(xml));
            // Capture state, where foundElement is the element being filled and a non-null sb
            // means its text is being collected.
            XmlElement foundElement = null;
            boolean isRef = false;
            StringBuilder sb = null;
            while (reader.hasNext()) {
                final XMLEvent event = reader.nextEvent();
                switch (event.getEventType()) {
                case XMLEvent.START_ELEMENT:
                    if (null != this.elementSelector) {
                        final StartElement element = event.asStartElement();
                        final QName elementName = element.getName();
                        if (this.elementSelector.apply(elementName)) {
                            foundElement = new XmlElement(elementName);
                            Attribute hrefAttr = element.getAttributeByName(new QName(null, "href"));
                            if (null != hrefAttr) {
                                // referenced element, resolved later by its multiRef
                                this.multiRefs.put(hrefAttr.getValue(), foundElement);
                                // Nothing is captured here, and the element waits in multiRefs
                                // without data until its multiRef appears.
                                foundElement = null;
                            } else {
                                Attribute typeAttr = element.getAttributeByName(new QName(XML_SCHEMA_INSTANCE_NAME, "type"));
                                if (null != typeAttr) {
                                    foundElement.type(typeAttr.getValue());
                                }
                                sb = new StringBuilder();
                            }
                        } else {
                            // Only elements the selector rejects are checked, by local name alone,
                            // and a multiRef is used only if an earlier href registered its id.
                            if (elementName.getLocalPart().equals("multiRef")) {
                                final Attribute idAttr = element.getAttributeByName(new QName("id"));
                                XmlElement xElem = null == idAttr ? null : this.multiRefs.get('#' + idAttr.getValue());
                                if (null != xElem) {
                                    Attribute typeAttr = element.getAttributeByName(new QName(XML_SCHEMA_INSTANCE_NAME, "type"));
                                    if (null != typeAttr) {
                                        xElem.type(typeAttr.getValue());
                                    }
                                    // The parked instance itself is filled, so the callback and
                                    // ref both see the same object registered from the href.
                                    foundElement = xElem;
                                    isRef = true;
                                    sb = new StringBuilder();
                                }
                            }
                        }
                    }
                    break;
                case XMLEvent.CHARACTERS:
                    // Every character event inside an open capture is appended, including text
                    // from nested child elements.
                    if (null != sb) {
                        sb.append(event.asCharacters().getData());
                    }
                    break;
                case XMLEvent.END_ELEMENT:
                    // The first end tag after a capture opens closes it, so for a selected element
                    // with children the capture ends at the first child's end tag.
                    if (null != foundElement && null != sb) {
                        if (isRef)
                            isRef = false;
                        if (null != this.onElementFoundHandler) {
                            // Data is stored only when a callback exists, and without one the
                            // collected text is discarded.
                            foundElement.data(sb.toString());
                            if (!this.onElementFoundHandler.apply(foundElement)) {
                                return;
                            }
                        }
                        // Reset so that later text and end tags are ignored until the next
                        // selected element or resolved multiRef.
                        sb = null;
                        foundElement = null;
                    }
                    break;
                }
            }
        } catch (XMLStreamException xmlStreamEx) {
            // Only XMLStreamException is caught, and with no error handler the failure is dropped
            // and parse simply returns.
            if (null != errorHandler) {
                errorHandler.accept(xmlStreamEx);
            }
        }
    }
}
