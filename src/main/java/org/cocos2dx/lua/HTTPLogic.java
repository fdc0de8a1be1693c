/*
 * Sends a GET when there is no body and a POST with a UTF-8 JSON body otherwise, to the plain
 * concatenation host + url. It returns the whole response decoded as UTF-8.
 */
package org.cocos2dx.lua;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP for the SDK server: each call answers the body that host + url returned, and throws
 * when the server can't be reached or answers an error status.
 */
public class HTTPLogic {

    public String Get(Context ctx, String host, String url) throws IOException {
        return request(host + url, null);
    }

    public String Post(Context ctx, String host, String url, String data) throws IOException {
        return request(host + url, data);
    }

    private String request(String address, String data) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            // setDoOutput turns the connection's default GET into a POST; the body has to be
            // written before the response stream is opened.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(data.getBytes("utf-8"));
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                // Reads in 4 KB chunks until read returns -1, so a body of any length is gathered
                // before decoding.
                for (int n; (n = in.read(buf)) != -1; )
                    body.write(buf, 0, n);
            }
            return body.toString("utf-8");
        } finally {
            // Runs after success and after an IOException alike, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
