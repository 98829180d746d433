/*
 * Sends one blocking HTTP POST whose body is the given text encoded as UTF-8 and labelled
 * text/xml, with 30-second connect and read timeouts. It reads the whole reply into memory and
 * returns it decoded as UTF-8. Any exception, during the exchange or during cleanup, returns an
 * empty string instead of throwing.
 */
package com.elbezo.shareparking.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpRequest {

    public static String request(String url, String value) {
        String result = null;
        HttpURLConnection connection = null;
        OutputStream out = null; // 写
        InputStream in = null; // 读
        ByteArrayOutputStream swapStream = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "UTF-8");
            // The length header counts encoded bytes, not characters: a body of "é" is one
            // character but two UTF-8 bytes, so Content-Length becomes 2.
            byte[] xmlbyte = value.getBytes("UTF-8");
            connection.setRequestProperty("Content-Length",
                    String.valueOf(xmlbyte.length));
            connection.setRequestProperty("Content-Type", "text/xml");
            out = connection.getOutputStream();
            out.write(xmlbyte);

            in = new BufferedInputStream(connection.getInputStream());
            swapStream = new ByteArrayOutputStream();

            byte[] buff = new byte[1024];
            int rc = 0;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is appended in arrival order.
            while ((rc = in.read(buff)) > 0) {
                swapStream.write(buff, 0, rc);
                swapStream.flush();
            }
            byte[] in_b = swapStream.toByteArray();
            result = new String(in_b, "utf-8");
        } catch (Exception e) {
            result = "";
        } finally {
            try {
                out.close();
                in.close();
                swapStream.close();
                connection.disconnect();
            } catch (Exception e) {
                result = "";
            }
        }
        return result;

    }

}
