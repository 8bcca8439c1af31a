// Stand-in for the ksoap2-android library, which no registry here serves. It holds only what the
// app's code uses, written from those call sites and SOAP 1.1.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * The request element that goes into the SOAP body: its namespace, its name and its properties.
 * The app builds none of its own, so every instance here is empty and the body is written empty.
 */
public class SoapObject {

    /**
     * The namespace of the element, or null.
     */
    String namespace;

    /**
     * The element name (the operation), or null for no element.
     */
    String name;

    /**
     * The child elements, in order.
     */
    final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();
}
