// Stand-in for the ksoap2-android library, which no registry here serves. It holds only what the
// app's code uses, written from those call sites and SOAP 1.1.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A SOAP 1.1 envelope around one request object, written as XML:
 * Envelope, an empty Header, and the Body holding the object with one child element per property.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * True for .NET services: document/literal, so no SOAP encodingStyle is declared and the
     * properties are qualified with the object's namespace.
     */
    public boolean dotNet;

    /**
     * True to leave out the xsi:type attributes of the properties.
     */
    public boolean implicitTypes;

    /**
     * True to mark the body object with an id and the SOAP encoding root attribute.
     */
    private boolean addAdornments = true;

    private SoapObject bodyOut;

    /**
     * @param version the SOAP version; SoapEnvelope.VER11 is the only one there is here
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    /**
     * Sets the object that is written into the body.
     */
    public void setOutputSoapObject(SoapObject soapObject) {
        this.bodyOut = soapObject;
    }

    /**
     * Writes the whole envelope to the serializer, whose output the caller has set. The caller
     * flushes it.
     */
    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV);
        writer.setPrefix("soapenc", ENC);
        writer.setPrefix("xsd", XSD);
        writer.setPrefix("xsi", XSI);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Header");
        writer.endTag(ENV, "Header");
        writer.startTag(ENV, "Body");
        if (!dotNet) {
            writer.attribute(ENV, "encodingStyle", ENC);
        }
        if (bodyOut != null && bodyOut.name != null) {
            writeObject(writer, bodyOut);
        }
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    private void writeObject(XmlSerializer writer, SoapObject object) throws IOException {
        String namespace = object.namespace == null ? "" : object.namespace;
        if (dotNet) {
            // The object's namespace becomes the default one, so its children are qualified too.
            writer.setPrefix("", namespace);
        }
        writer.startTag(namespace, object.name);
        if (addAdornments) {
            writer.attribute("", "id", "o0");
            writer.attribute(ENC, "root", "1");
        }
        String childNamespace = dotNet ? namespace : "";
        for (PropertyInfo property : object.properties) {
            writer.startTag(childNamespace, property.name);
            if (!implicitTypes && property.type != null) {
                writer.attribute(XSI, "type", "xsd:" + xsdType(property.type));
            }
            if (property.value == null) {
                writer.attribute(XSI, "nil", "true");
            } else {
                writer.text(property.value);
            }
            writer.endTag(childNamespace, property.name);
        }
        writer.endTag(namespace, object.name);
    }

    /**
     * XML Schema name of a property type: int, long, double, boolean, or string for anything else.
     */
    private static String xsdType(Object type) {
        if (type == Integer.class) {
            return "int";
        }
        if (type == Long.class) {
            return "long";
        }
        if (type == Double.class) {
            return "double";
        }
        if (type == Boolean.class) {
            return "boolean";
        }
        return "string";
    }
}
