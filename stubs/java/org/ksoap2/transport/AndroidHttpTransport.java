// Stand-in for ksoap2-android: sends an envelope to a SOAP 1.1 service over HttpURLConnection and
// reads the reply into the envelope. With debug the request and reply are logged.
package org.ksoap2.transport;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class AndroidHttpTransport {

    private static final String TAG = "AndroidHttpTransport";

    private final String url;
    public boolean debug;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    // An HTTP error status is an IOException unless its body is a SOAP Fault, which goes to bodyIn.
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequest();
        // With debug this stub only logs the request and reply, while ksoap2 keeps them in the
        // transport's requestDump and responseDump strings.
        if (debug) {
            Log.d(TAG, "POST " + url + " " + new String(request, Charset.forName("UTF-8")));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            // This stub sends text/xml and a SOAPAction for every envelope version, while ksoap2
            // sends application/soap+xml for SOAP 1.2.
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            conn.setFixedLengthStreamingMode(request.length);
            OutputStream out = conn.getOutputStream();
            out.write(request);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " without a body");
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            if (debug) {
                Log.d(TAG, "HTTP " + status + " " + reply.toString("UTF-8"));
            }
            try {
                envelope.parseResponse(reply.toByteArray());
            } catch (IOException e) {
                throw status >= 400 ? new IOException("HTTP " + status, e) : e;
            }
            if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            conn.disconnect();
        }
    }
}
