package com.telnenex.estl.controllers;

import android.content.Context;
import android.util.Log;

import com.telnenex.estl.model.DataStore;
import com.telnenex.estl.model.dao.ACCOUNT;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uncaught exception handler that prints the stack trace, uploads it through
 * the data store and then passes the exception on to the previous default handler.
 */
public class CustomExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {

    /**
     * Default handler read at construction; delegating to it keeps the platform's normal crash
     * handling.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Context mContext;
    static public String server = "127.0.0.1:8085";
    static public String ERROR_UPLOAD_URL = "http://" + server + "/error";
    DataStore mDataStore;

    /**
     * Shared formatter with minute resolution and a 24-hour clock; its output is sent as the
     * device id.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy-HH-mm");

    public CustomExceptionHandler(Context context, DataStore mDataStore) {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.mContext = context;
        this.mDataStore = mDataStore;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        final Date curDate = new Date();
        // hh is a 12-hour clock and no AM/PM marker is printed.
        SimpleDateFormat crashDateFormat = new SimpleDateFormat("dd-MMM-yyyy(hh:mm:ss)");
        String dateNow = crashDateFormat.format(curDate);
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String stacktrace = result.toString();
        printWriter.close();
        System.out.println("Crash in " + dateNow + "\n" + stacktrace);
        // The version prefix comes from ACCOUNT.version, which LoginActivity sets at startup.
        mDataStore.uploadError("[Version : " + ACCOUNT.version + "]" + stacktrace);

        // Runs last so the report is handed off first; the default handler normally ends the
        // process.
        defaultUEH.uncaughtException(t, e);
    }

    public static void uploadError(final Context context, final String deviceId, final String stacktrace) {
        // The current timestamp is sent as the device id
        final String did = sdf.format(new Date());
        // Network calls on Android's main thread throw, so the post runs on its own thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpclient = new DefaultHttpClient();
                // specify the URL you want to post to
                HttpPost httppost = new HttpPost(ERROR_UPLOAD_URL);
                // create a list to store HTTP variables and their values
                List nameValuePairs = new ArrayList(2);
                // add an HTTP variable and value pair
                nameValuePairs.add(new BasicNameValuePair("deviceId", did));
                nameValuePairs.add(new BasicNameValuePair("stacktrace", stacktrace));
                try {
                    // send the variable and value, in other words post, to the URL
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    // get the response from the server
                    HttpResponse response = httpclient.execute(httppost);
                    // Failures are only printed; nothing is retried.
                    Log.d("Http Post Response:", response.toString() + response.getStatusLine().getStatusCode() + response.getStatusLine().getReasonPhrase());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }
}
