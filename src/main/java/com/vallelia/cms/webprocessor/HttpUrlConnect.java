package com.vallelia.cms.webprocessor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends one POST over HTTPS. The URL must be https, or the cast in the constructor throws
 * ClassCastException.
 */
class HttpUrlConnect
{
    private HttpsURLConnection connection;
    private String envelope;

    HttpUrlConnect(Context mContext, String strUrl, String envelope, String soapAction) throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException
    {
        this.envelope = envelope;
        URL url = new URL(strUrl);
        connection = (HttpsURLConnection) url.openConnection();
        // Length is in bytes, not chars, and 0 for a null envelope. With Android's UTF-8 default,
        // "é" counts as 2.
        connection.setRequestProperty("Content-length", String.valueOf(envelope == null ? 0 : envelope.getBytes().length));
        connection.setConnectTimeout(8000);
        // As JsonWebProcessor, a stalled reply ends the request.
        connection.setReadTimeout(25000);
        // The envelope is SOAP 1.1 XML, which names its operation in the SOAPAction header.
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setRequestMethod("POST");
    }

    /**
     * The body must be written before the response code is read, because reading it commits the
     * request. Call this once, before getResponseData.
     */
    int getResponseCode() throws IOException {
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        wr.write(envelope);
        wr.flush();
        wr.close();
        connection.connect();
        return connection.getResponseCode();
    }

    /**
     * Each line is rejoined with '\n', so a non-empty body always ends in '\n'. A read error
     * mid-stream is thrown, not returned as a shorter body. An empty body gives "".
     */
    public String getResponseData() throws IOException {
        InputStream is =  connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder response = new StringBuilder();
        try
        {
            while ((line = reader.readLine()) != null)
                response.append(line).append('\n');
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return response.toString();
    }
}
