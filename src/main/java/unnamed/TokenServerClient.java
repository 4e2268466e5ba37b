/*
 * Registers a push token with a SOAP web service and offers helpers for toasts, connectivity
 * checks and unregistering a device through a form POST. Device details live in static fields
 * shared by all instances. The constructor stores the context and service URL, setDeviceInfo fills
 * in the rest, and sendTokenToServer reads them, so it should run after both. Toasts are posted
 * through a static Handler. unregisterDevice builds its URL from DisplayMessageHelper and reports
 * the outcome as a broadcast message.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.brabelor.pushnotification.android.UserRegistration;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class TokenServerClient {

    final String soapMethodName = "SetTokenUserData";
    final String soapActionUrl = "http://tempuri.org/IService1/SetTokenUserData";
    /**
     * Each constructor call overwrites this with the URL from resources.
     */
    static String serviceUrl = "http://apps.example/inappservice.svc";
    public static String namespace = "http://tempuri.org/";
    static ProgressDialog progressDialog;
    /**
     * Because this is static, setDeviceInfo uses the context of the most recently constructed
     * instance.
     */
    static Context appContext;
    static String osVersion;
    static String deviceId;
    static String manufacturer;
    static String deviceModel;
    public static String packageName;
    public static String productCode;
    private static final String LOG_TAG = "ServerUtilities";

    public TokenServerClient(Context context) {
        appContext = context;
        serviceUrl = context.getString(R.string.token_service_url);
    }

    /**
     * Fields are assigned in order, so if reading the device ID fails, the earlier values stay set
     * and deviceId keeps its previous value, which is null on first use. The constructor must run
     * first, since appContext comes from it.
     */
    public void setDeviceInfo(String appCode) {
        try {
            productCode = appCode;

            osVersion = android.os.Build.VERSION.RELEASE;
            manufacturer = android.os.Build.MANUFACTURER;
            deviceModel = android.os.Build.MODEL;
            packageName = appContext.getPackageName();
            TelephonyManager telephonyManager = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * new Handler() binds to the Looper of the thread that first loads this class and throws if
     * that thread has none; every post runs on that thread.
     */
    static Handler mainHandler = new Handler();

    /**
     * Prefixing an empty string turns a null message into the text null instead of failing.
     */
    public void showToast(final String msg, final Context ctx) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast
                        .makeText(ctx, "" + msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public void showStatusToast(Context context) {
        final Context ctx = context;
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast
                        .makeText(ctx,
                                AppConstants.noInternetMessage,
                                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Returns false when there is no active network, and true only if the network is both
     * available and connected. Any exception is shown as a toast and gives false.
     */
    public boolean isOnline(Context context) {
        boolean isOnline = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                isOnline = cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected();
            }

        } catch (Exception e) {
            String exception = "isOnline() Exception Raised\t:-\t"
                    + e.getMessage();
            showToast(exception, context);
            return false;
        }

        return isOnline;

    }

    /**
     * Makes the SOAP call on the calling thread and blocks it. Returns true only when the reply's
     * first property equals Success, ignoring case; a SOAP fault, any other value or any exception
     * gives false.
     */
    public boolean sendTokenToServer(String refreshedToken) {
        boolean cacheResult = false;

        try {
            SoapObject obj = new SoapObject(namespace, soapMethodName);
            obj.addProperty("Platform", "Android");
            obj.addProperty("ProductCode", productCode);
            obj.addProperty("tokenCode", refreshedToken);
            obj.addProperty("IsDevelopment", "false");
            obj.addProperty("DeviseDetails", deviceModel);
            obj.addProperty("DeviceId", deviceId);
            obj.addProperty("OSVersion", osVersion);

            // Concatenating with an empty string sends the text null when a registration field is
            // null, rather than leaving the property out.
            obj.addProperty("UserName", "" + UserRegistration.userName);
            obj.addProperty("email", "" + UserRegistration.email);
            obj.addProperty("city", "" + UserRegistration.city);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the encoding style .NET services expect, and implicitTypes
            // leaves type attributes off the properties.
            envelope.dotNet = true;
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(obj);
            AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(
                    serviceUrl);

            androidHttpTransport.debug = true;
            androidHttpTransport.call(
                    soapActionUrl, envelope);
            if (envelope.bodyIn instanceof SoapFault) {
                @SuppressWarnings("unused")
                String str = ((SoapFault) envelope.bodyIn).faultstring;
                Log.i("", str);
                cacheResult = false;
            } else {
                SoapObject result = (SoapObject) envelope.bodyIn;
                Log.d("WS", String.valueOf(result));
                // getProperty(0) needs at least one property in the reply; an empty body throws
                // here and is caught as false.
                String value = result.getProperty(0).toString();
                if (value.equalsIgnoreCase("Success")) {
                    cacheResult = true;
                } else {
                    cacheResult = false;
                }

            }

        } catch (Exception e1) {
            cacheResult = false;
        }

        return cacheResult;
    }


    /**
     * Unregister this account/device pair within the server.
     */
    static void unregisterDevice(Context context, final String regId) {
        Log.i("ServerUtilities", "unregistering device (regId = " + regId + ")");
        String serverUrl = DisplayMessageHelper.SERVER_URL + "/unregister";
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        // On success the GCM registrar records that the device is no longer registered on the
        // server. An IOException leaves that flag unchanged and broadcasts the error text. A
        // malformed server URL raises IllegalArgumentException, which is not caught here.
        try {
            postToServer(serverUrl, params);
            GCMRegistrar.setRegisteredOnServer(context, false);
            String message = "From Demo Server: successfully removed device!";
            DisplayMessageHelper.displayMessage(context, message);
        } catch (IOException e) {
            String message = "Could not unregister device on Demo Server (" + e.getMessage() + ").";
            DisplayMessageHelper.displayMessage(context, message);
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params   request parameters.
     * @throws IOException propagated from POST.
     */
    private static void postToServer(String endpoint, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Keys and values are appended as given, without URL encoding, so regId abc gives the
            // body regId=abc. Multiple entries are joined by & in the map's iteration order.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v(LOG_TAG, "Posting '" + body + "' to " + url);
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length mode declares exactly bytes.length up front, so the body is streamed
            // without being buffered first.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            // Disconnect runs on both success and failure, which releases the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
