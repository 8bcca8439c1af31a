/*
 * Sends a JSON string as the body of a POST off the main thread and hands the reply to a
 * ResultInteractor. doInBackground writes the body, records the status code in responseCode and
 * reads the whole reply into a string. onPostExecute then runs on the main thread and reads
 * responseCode to choose the callback. The listener gets onSuccess only for a 200 with a non-blank
 * body, and gets onError for any other status, any exception or a blank body.
 */
package com.vallelia.cms.webprocessor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.vallelia.cms.interactors.ResultInteractor;
import com.vallelia.cms.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a prebuilt JSON body. Both connecting and reading are bounded at 25 seconds.
 */
public class JsonWebProcessor extends AsyncTask<Void, Void, String>
{
    private Context context;
    private String ServiceUrl;
    private String envolop;
    private ResultInteractor listener;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask runs the latter after the former,
     * so the value seen is the one from this run.
     */
    private int responseCode;

    public JsonWebProcessor(Context context, String ServiceUrl, String envolop, ResultInteractor listener)
    {
        this.context = context;
        this.envolop = envolop;
        this.listener = listener;
        this.ServiceUrl = ServiceUrl;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(final Void[] objects)
    {
        String result;
        try
        {
            URL url=new URL(ServiceUrl);

            // A null envolop throws here, before any connection is opened, and the outer catch
            // turns that into onError.
            Log.e("params",envolop.toString());

            HttpURLConnection conn=(HttpURLConnection)url.openConnection();
            conn.setReadTimeout(25000);
            conn.setConnectTimeout(25000);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/json");

            conn.setDoInput(true);
            // Without setDoOutput(true), getOutputStream below would throw a ProtocolException
            // instead of letting the body be written.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            writer.write(envolop);
            writer.flush();
            writer.close();
            os.close();
            // This sends the request and waits for the status line. For a status of 400 or above,
            // getInputStream below throws, so no body is read and the catch sets responseCode to
            // 0.
            responseCode=conn.getResponseCode();

            StringBuilder response = new StringBuilder();
            InputStream is =  conn.getInputStream();
            BufferedReader reader=new BufferedReader(new InputStreamReader(is));
            String line;
            try
            {
                while ((line = reader.readLine()) != null)
                    response.append(line).append('\n');
            }
            catch (IOException e)
            {
                // A body that breaks off is no reply: the outer catch sends it to onError.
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
            Log.e("response", response.toString());
            result = response.toString();
        }
        catch(Exception e)
        {
            // Also after a 200 whose body read fails, the listener gets onError.
            responseCode = 0;
            // This text is never delivered, because onPostExecute only calls onError(), which
            // takes no argument.
            result ="Exception: " + e.getMessage();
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

}
