/*
 * Sends form data by POST on a new background thread and passes the response body to a Handler.
 * The message's what is the value given to setMsg_what, 0 if never set, so set it before doIt.
 * getUrl rewrites every target so the wave.server system property can redirect it.
 */
package com.example.user.wave.Helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkHelper {
    /**
     * Already passed through getUrl in the constructor.
     */
    private String url;
    private String data;
    private Handler handler;
    private int msg_what;

    public NetWorkHelper(String url, String data, Handler handler) {
        this.url = getUrl(url);
        this.data = data;
        this.handler = handler;
    }

    public void setMsg_what(int msg_what) {
        this.msg_what = msg_what;
    }

    /**
     * The system property wave.server (e.g. http://127.0.0.1:8080), when set,
     * takes the place of the URL's scheme and host.
     */
    public static String getUrl(String url) {
        String server = System.getProperty("wave.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public void doIt() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = post();
                    // With no handler, the request is still sent and the reply is dropped.
                    if (handler != null) {
                        Message message = handler.obtainMessage(msg_what, response);
                        handler.sendMessage(message);
                    }
                } catch (IOException e) {
                    Log.e("NetWorkHelper", url, e);
                }
            }
        }).start();
    }

    private String post() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Each limit is 5 seconds: one to connect, and one for each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            // A null data sends an empty body; the string goes out as is, so the caller must
            // form-encode it.
            out.write((data == null ? "" : data).getBytes("utf-8"));
            out.close();
            InputStream in = connection.getInputStream();
            // All chunks are gathered before decoding, so a UTF-8 character split across two
            // 1024-byte reads still decodes whole.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("utf-8");
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
