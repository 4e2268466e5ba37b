// Stand-in for ksoap2-android: the envelope that carries a SoapObject. The outgoing object is
// written as one element with one child per property (the value as text, a null as xsi:nil); the
// reply element is read back into a SoapObject. With dotNet the children are in the operation's
// namespace, as .NET services expect; without implicitTypes each value carries its xsi:type.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        SoapObject soapObject = (SoapObject) bodyOut;
        String tag = dotNet ? soapObject.name : "n0:" + soapObject.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(soapObject.namespace)).append("\">");
        for (int i = 0; i < soapObject.propertyNames.size(); i++) {
            String name = soapObject.propertyNames.get(i);
            Object value = soapObject.propertyValues.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            xml.append('<').append(name);
            if (!implicitTypes) {
                xml.append(" xsi:type=\"xsd:").append(xsdType(value)).append('"');
            }
            xml.append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
        xml.append("</").append(tag).append('>');
    }

    @Override
    protected Object readBody(Element content) {
        SoapObject soapObject = new SoapObject(content.getNamespaceURI(), content.getLocalName());
        for (Node node = content.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                Object value = firstChild(child, null) != null ? readBody(child) : child.getTextContent();
                soapObject.addProperty(child.getLocalName(), value);
            }
        }
        return soapObject;
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) {
            return "int";
        } else if (value instanceof Long) {
            return "long";
        } else if (value instanceof Boolean) {
            return "boolean";
        }
        return "string";
    }
}
