/*
 * Performs blocking OkHttp calls through the client from CCommon.getClient(), as a GET or as a
 * POST when a request body is supplied. Most helpers pack the outcome into an android Message:
 * arg1 holds the HTTP code, arg2 is 0 on success or 1 on failure, and obj holds the body or an
 * error message. As an AsyncTask, post() stores the body before execute, doInBackground calls
 * ReadFromUrlMessage with the first parameter, and onPostExecute raises one of the two signals on
 * the main thread. The static helpers block the calling thread, so they belong off the main
 * thread.
 */
package com.utils;

import android.os.AsyncTask;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.paulm.jsignal.Signal;
import com.jallatro.common.CCommon;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An Instance of this class will fetch a URL and notify you of the response
 */
public class CURLReader extends AsyncTask<String, Integer, Message> {
    /**
     * Listeners receive the response body as a String.
     */
    public Signal _OnExecuteComplete = new Signal(Object.class);
    /**
     * Listeners receive "HTTP Result : " plus the code; after a network exception arg1 was never
     * set, giving "HTTP Result : 0".
     */
    public Signal _OnExecuteFailure = new Signal(String.class);
    /**
     * Null means GET; it is read in doInBackground, so post() must be called before execute.
     */
    RequestBody objRequestBody = null;


    @Deprecated
    @NonNull
    public static Object ReadFromUrlOk(String reqURL, RequestBody objLocRequestBody)
    {
        // The result's type carries the outcome: a String body on success, an Integer HTTP code on
        // a non-success status, or Integer -2 when the call throws IOException.
        Object o;
        Request.Builder reqBuilder = new Request.Builder();
        Log.i("URL",reqURL);
        reqBuilder.url(reqURL);
        if(objLocRequestBody!=null)
            reqBuilder.post(objLocRequestBody);
        Request okHttpRequest = reqBuilder.build();
        Response okHttpResponse;
        try {
            okHttpResponse = CCommon.getClient().newCall(okHttpRequest).execute();
            if(okHttpResponse.isSuccessful())
                o = okHttpResponse.body().string();
            else
                o = okHttpResponse.code();
        } catch (IOException e) {
            e.printStackTrace();
            o = -2;
        }
        return o;
    }

    @NonNull
    public static Message ReadFromUrlMessage(String reqURL, RequestBody objLocRequestBody)
    {
        Request.Builder reqBuilder = new Request.Builder();
        Message objRetValue = Message.obtain();
        Log.i("URL",reqURL);
        reqBuilder.url(reqURL);
        if(objLocRequestBody!=null)
            reqBuilder.post(objLocRequestBody);
        Request okHttpRequest = reqBuilder.build();
        Response okHttpResponse;
        try {
            okHttpResponse = CCommon.getClient().newCall(okHttpRequest).execute();

            // Set only when a response arrives; on an IOException it keeps the value from
            // Message.obtain.
            objRetValue.arg1 = okHttpResponse.code();
            if(okHttpResponse.isSuccessful())
            {
                objRetValue.arg2 = 0;
                objRetValue.obj = okHttpResponse.body().string();
            }
            else
            {
                objRetValue.arg2 = 1;
                objRetValue.obj = okHttpResponse.message();
                // string() on the success path reads and closes the body, so only this path closes
                // it explicitly.
                okHttpResponse.body().close();
            }

        } catch (IOException e) {
            objRetValue.arg2 = 1;
            e.printStackTrace();

            objRetValue.obj = e.getMessage();
        }
        return objRetValue;
    }

    @NonNull
    public static Message ReadStreamOK(String reqURL, RequestBody objLocRequestBody) {
        Request.Builder reqBuilder = new Request.Builder();
        Message objRetValue = Message.obtain();
        Log.i("URL",reqURL);
        reqBuilder.url(reqURL);
        if(objLocRequestBody!=null)
            reqBuilder.post(objLocRequestBody);
        Request okHttpRequest = reqBuilder.build();
        Response okHttpResponse;
        try {
            okHttpResponse = CCommon.getClient().newCall(okHttpRequest).execute();

            objRetValue.arg1 = okHttpResponse.code();
            if(okHttpResponse.isSuccessful())
            {
                objRetValue.arg2 = 0;
                // Reads the whole body into memory as a byte array.
                objRetValue.obj = okHttpResponse.body().bytes();
            }
            else
            {
                objRetValue.arg2 = 1;
                objRetValue.obj = okHttpResponse.message();
            }

        } catch (IOException e) {
            objRetValue.arg2 = 1;
            e.printStackTrace();

            objRetValue.obj = e.getMessage();
        }
        return objRetValue;
    }

    /**
     * Does not send anything; it only stores the body that the later execute will POST.
     */
    public void post(RequestBody oRequestBody) {
        objRequestBody = oRequestBody;
    }

    @Override
    protected Message doInBackground(String... params) {
        // Returns null for missing input, and onPostExecute then dispatches neither signal.
        if (params == null || params[0] == null)
            return null;

        String url = params[0];
        return ReadFromUrlMessage(url, objRequestBody);

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Message result) {
        if (result != null) {
            // Listener exceptions are printed here so they do not escape into the main thread's
            // message loop.
            try {
                if(result.arg2 == 0)
                    _OnExecuteComplete.dispatch(result.obj);
                else
                    _OnExecuteFailure.dispatch("HTTP Result : " + result.arg1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
