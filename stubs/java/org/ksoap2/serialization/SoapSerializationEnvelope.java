// Stand-in for ksoap2-android: the envelope that carries a SoapObject. The outgoing object is
// written as one element in the operation's namespace, as .NET services expect, with one untyped
// child per property (the value as text, a null as xsi:nil); the reply element is read back into a
// SoapObject of its children's texts. Its caller sets dotNet and implicitTypes: that form alone.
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
        xml.append('<').append(soapObject.name).append(" xmlns=\"")
                .append(escape(soapObject.namespace)).append("\">");
        for (int i = 0; i < soapObject.propertyNames.size(); i++) {
            String name = soapObject.propertyNames.get(i);
            Object value = soapObject.propertyValues.get(i);
            if (value == null) {
                xml.append('<').append(name).append(" xsi:nil=\"true\"/>");
                continue;
            }
            xml.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
        }
        xml.append("</").append(soapObject.name).append('>');
    }

    @Override
    protected Object readBody(Element content) {
        SoapObject soapObject = new SoapObject(content.getNamespaceURI(), content.getLocalName());
        for (Node node = content.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                soapObject.addProperty(node.getLocalName(), node.getTextContent());
            }
        }
        return soapObject;
    }
}
