// Stand-in for the ksoap2-android library, which no registry here serves. It holds only what the
// app's code uses, written from those call sites and SOAP 1.1.
package org.ksoap2;

/**
 * Names the SOAP versions an envelope can be written in.
 */
public class SoapEnvelope {

    /**
     * SOAP 1.1.
     */
    public static final int VER11 = 110;
}
