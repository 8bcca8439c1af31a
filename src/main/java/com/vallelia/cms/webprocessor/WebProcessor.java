/*
 * Builds a SOAP 1.1 request from a ksoap2 SoapObject, posts it through HttpUrlConnect off the main
 * thread, and hands the reply to a ResultInteractor. doInBackground serializes the object into an
 * envelope and then into an XML string. It then sends that string and reads either the body, on a
 * 200, or a fixed message chosen by the status code. onPostExecute decides by responseCode rather
 * than by the returned text: only a 200 with a non-blank body reaches onSuccess, and every other
 * outcome calls onError.
 */
package com.vallelia.cms.webprocessor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.vallelia.cms.enums.RequestType;
import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlSerializer;

public class WebProcessor extends AsyncTask<Void, Void, String>
{
    private Context context;
    private String ServiceUrl;
    private SoapObject envolop;
    private String soapAction;
    private ResultInteractor listener;
    private RequestType requestType;
    /**
     * Written in doInBackground and read in onPostExecute. It is 0 if the request fails, and that
     * leads to onError.
     */
    private int responseCode;

    public WebProcessor(Context context, String ServiceUrl, SoapObject envolop, String soapAction, RequestType requestType, ResultInteractor listener)
    {
        this.context = context;
        this.envolop = envolop;
        this.ServiceUrl = ServiceUrl;
        this.requestType = requestType;
        this.listener = listener;
        this.soapAction = soapAction;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(final Void[] objects)
    {
        // Serialization runs outside the try, so a failure there does not set responseCode to 0.
        // The request still goes out with whatever XML getSoapEnvelopeXml produced.
        SoapSerializationEnvelope serialiseEnvelope = getSerialiseSoapEnvelope();
        String finalSoapEnvelope = getSoapEnvelopeXml(serialiseEnvelope);

        String result;
        try
        {
            // The constructor only opens and configures the POST. Nothing is sent until
            // getResponseCode writes the envelope.
            HttpUrlConnect httpRequest = new HttpUrlConnect(context, ServiceUrl, finalSoapEnvelope, soapAction);
            // A network failure or timeout while writing or connecting throws out of this call
            // into the catch below.
            responseCode = httpRequest.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_OK)
                result = getSuccessResponse(httpRequest);
            else
                result = getResponseByErrorCode(responseCode, httpRequest);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Also when reading the body throws after a 200, the listener gets onError.
            responseCode = 0;
            // Unlike JsonWebProcessor's getMessage text, e.toString() keeps the exception class
            // name. Only onError() is called either way, so this text goes no further.
            result = e.toString();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if(responseCode==HttpURLConnection.HTTP_OK)
        {
            if(!Utils.isNullOrBlank(result))
                listener.onSuccess(result);
            else
                listener.onError();
        }
        else
            listener.onError();
    }

    private String getSuccessResponse(HttpUrlConnect httpRequest) throws IOException {
        return httpRequest.getResponseData();
    }

    private String getResponseByErrorCode(int responseCode, HttpUrlConnect httpRequest) throws IOException {

        String errorMessage;
        // The chosen message becomes the task's result, but the code is not 200, so onPostExecute
        // calls onError() and the text is not passed on. For example, a 404 gives "Page Not Found"
        // and a 401 falls to the default.
        switch (responseCode)
        {
            case HttpURLConnection.HTTP_NOT_FOUND:
                errorMessage = "Page Not Found";
                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                errorMessage = "Internal Server Error";
                break;
            default:
                errorMessage = "Something went wrong";
                break;
        }
        return errorMessage;
    }

    private String getServerResponseUsingSOAP(SoapSerializationEnvelope serialiseEnvelope)
    {
        String result = "";
        HttpTransportSE transport = new HttpTransportSE(ServiceUrl);
        transport.debug = true;
        try
        {
            transport.call(soapAction, serialiseEnvelope);
            result = transport.responseDump;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    private SoapSerializationEnvelope getSerialiseSoapEnvelope()
    {
        // VER11 matches the text/xml content type and the SOAPAction header that HttpUrlConnect
        // sets, both of which belong to SOAP 1.1.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // These settings make ksoap2 write a plain envelope, with no id/root adornments and no
        // xsi:type attributes. With dotNet set, the parameters take the namespace form that .NET
        // services expect.
        envelope.setAddAdornments(false);
        envelope.implicitTypes = true;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(envolop);
        return envelope;
    }

    private String getSoapEnvelopeXml(SoapSerializationEnvelope envelope)
    {
        final XmlSerializer aSerializer = Xml.newSerializer();
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try
        {
            // The envelope text goes into the byte buffer as UTF-8.
            aSerializer.setOutput(os, StandardCharsets.UTF_8.name());
            envelope.write(aSerializer);
            aSerializer.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If writing fails partway, the trace is printed and the bytes written so far are still
        // returned and sent. new String(bytes) decodes them with the platform default charset.
        byte[] bytes = os.toByteArray();
        return new String(bytes);
    }
}
