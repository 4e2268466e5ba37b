// Stand-in for ksoap2-android: a SOAP 1.1 envelope. It writes the Envelope and Body around the
// outgoing object and reads a reply's Body into bodyIn: a SoapFault when the Body holds a Fault,
// else what the subclass makes of the reply element.
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;

    // Only SOAP 1.1 is written, so the version is not kept.
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public byte[] createRequest() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
                .append("\"><soap:Body>");
        writeBody(xml);
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString().getBytes(Charset.forName("UTF-8"));
    }

    public void parseResponse(byte[] reply) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Reports a reply that is not XML by the exception alone, without printing it.
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(new ByteArrayInputStream(reply));
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } catch (SAXException e) {
            throw new IOException("reply is not XML: " + e.getMessage(), e);
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new IOException("reply has no SOAP Body content");
        }
        if (ENV.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
            SoapFault fault = new SoapFault();
            Element faultstring = firstChild(content, "faultstring");
            fault.faultstring = faultstring == null ? null : faultstring.getTextContent().trim();
            bodyIn = fault;
        } else {
            bodyIn = readBody(content);
        }
    }

    // The first child element with the given local name, or the first child element at all.
    protected static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Appends the outgoing object as the Body's content.
    protected abstract void writeBody(StringBuilder xml);

    // Makes bodyIn of the Body's content element.
    protected abstract Object readBody(Element content);
}
