// Stand-in for the ksoap2-android library, which no registry here serves. It holds only what the
// app's code uses, written from those call sites and SOAP 1.1.
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a SOAP 1.1 envelope to a service over HTTP(S).
 */
public class HttpTransportSE {

    /**
     * True to keep the reply text in responseDump.
     */
    public boolean debug;

    /**
     * The reply body of the last call, kept when debug is set.
     */
    public String responseDump;

    private final String url;

    /**
     * @param url the service address
     */
    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Writes the envelope as UTF-8 XML and posts it with the SOAPAction header (quoted, as SOAP 1.1
     * asks). The reply is read whatever the status; a status of 400 or more then throws.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = serialize(envelope);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
        connection.setRequestProperty("Content-Length", String.valueOf(request.length));
        OutputStream out = connection.getOutputStream();
        out.write(request);
        out.close();

        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String reply = in == null ? "" : readAll(in);
        if (debug) {
            responseDump = reply;
        }
        connection.disconnect();
        if (status >= 400) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
    }

    private static byte[] serialize(SoapSerializationEnvelope envelope) throws IOException {
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            serializer.setOutput(bytes, "UTF-8");
            envelope.write(serializer);
            serializer.flush();
            return bytes.toByteArray();
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
