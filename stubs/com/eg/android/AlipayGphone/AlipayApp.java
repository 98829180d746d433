// Stand-in for the Alipay app (package com.eg.android.AlipayGphone), to which the app hands its
// alipays:// links; not the vendor's code. Nothing is signed unless a caller confirms:
// confirmAgreement(link) does what Alipay does once its user agrees on the agreement's sign page:
// it notifies the merchant's notify_url (from the link's sign_params) that the agreement is signed.
package com.eg.android.AlipayGphone;

import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public final class AlipayApp {
    public static final String PACKAGE = "com.eg.android.AlipayGphone";

    private AlipayApp() {
    }

    /** Signs the agreement that the sign link names; true when the merchant took the notice. */
    public static boolean confirmAgreement(Uri link) {
        try {
            Map<String, String> params = new HashMap<>();
            for (String pair : link.getQueryParameter("sign_params").split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String no = params.get("external_agreement_no");
            // Alipay's servers send this notice signed (sign, sign_type); this body has no
            // signature.
            byte[] body = ("external_agreement_no=" + URLEncoder.encode(no, "UTF-8") + "&agreement_no=2026" + no
                    + "&status=NORMAL").getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(params.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Alipay takes the plain text success as the merchant's acknowledgement; here a 200
            // answer holding "code":0 counts.
            return conn.getResponseCode() == 200 && new String(readAll(conn), "UTF-8").contains("\"code\":0");
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readAll(HttpURLConnection conn) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (java.io.InputStream in = conn.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
