// Stand-in for the ksoap2-android library, which no registry here serves. It holds only what the
// app's code uses, written from those call sites and SOAP 1.1.
package org.ksoap2.serialization;

/**
 * One named value of a SOAP request; the envelope writes it as a child element of its object.
 */
public class PropertyInfo {

    /**
     * The element name.
     */
    String name;

    /**
     * The element text.
     */
    String value;

    /**
     * The value's type, e.g. String.class; it gives the xsi:type when types are not implicit.
     */
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
