package IxvaLin;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and hands it to a DocHandler in document order: the tags with their
 * attributes, and the text. The parsing itself is done by the JDK's SAX parser.
 */
public class QDParser {

  /**
   * An exception thrown by the handler comes out of here unchanged.
   */
  public static void parse(final DocHandler doc, Reader r) throws Exception {
    DefaultHandler handler = new DefaultHandler() {
      public void startDocument() throws SAXException {
        try { doc.startDocument(); } catch (Exception e) { throw new SAXException(e); }
      }
      public void endDocument() throws SAXException {
        try { doc.endDocument(); } catch (Exception e) { throw new SAXException(e); }
      }
      public void startElement(String uri, String localName, String tag, Attributes attributes) throws SAXException {
        Hashtable h = new Hashtable();
        for (int i = 0; i < attributes.getLength(); i++) {
          h.put(attributes.getQName(i), attributes.getValue(i));
        }
        try { doc.startElement(tag, h); } catch (Exception e) { throw new SAXException(e); }
      }
      public void endElement(String uri, String localName, String tag) throws SAXException {
        try { doc.endElement(tag); } catch (Exception e) { throw new SAXException(e); }
      }
      public void characters(char[] ch, int start, int length) throws SAXException {
        try { doc.text(new String(ch, start, length)); } catch (Exception e) { throw new SAXException(e); }
      }
    };
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(r), handler);
    } catch (SAXException e) {
      if (e.getException() != null) throw e.getException();
      throw e;
    }
  }
}
