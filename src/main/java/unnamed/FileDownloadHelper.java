/*
 * Writes files into the app's folder under external storage, naming each one after the last path
 * segment of a URL with the text from its last dot on cut off. Every writing method rebuilds the
 * target folder from downloadPath, creates it when missing, and moves the bytes through
 * copyStream. downloadFile fetches the bytes over a URLConnection, while writeStream and
 * saveStream copy from a stream the caller opened. fileExists applies the same name rule, so a
 * file stored by downloadFile or writeStream for a URL is found again by that URL. The writing
 * methods catch their exceptions and report success as a boolean.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadHelper {
    /**
     * Tag for the Log and Logger calls in copyHeaderFromAssets and downloadFile; the other methods
     * log under literal tags.
     */
    final String logTag = "DownloadHelper";

    Context context;
    /**
     * Ends in a slash, yet joining it with another "/" still yields one separator, because a
     * File's path string drops the trailing slash.
     */
    String downloadPath = "";

    public FileDownloadHelper(Context context) {
        this.context = context;

        this.context = context;
        // Computed once per instance from the application context's package name, giving the
        // app-specific files folder on external storage; every method below writes beneath it.
        downloadPath = Environment.getExternalStorageDirectory()
                + "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/";
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    //copy the header.xml file from the Assets folder into the download folder
    private boolean copyHeaderFromAssets() {

        AssetManager assetManager = context.getAssets();

        InputStream inputStream;
        try {
            inputStream = assetManager.open("header.xml");

            File downloadPathDir = new File(downloadPath);
            if (!downloadPathDir.exists())
                downloadPathDir.mkdirs();

            File fileToWrite = new File(downloadPathDir + "/header.xml");
            if (fileToWrite.exists()) {
                fileToWrite.delete();
            }

            // The finally closes the output even when copyStream throws; the asset stream is
            // closed only after a full copy.
            OutputStream outputStream = new FileOutputStream(fileToWrite);
            try {
                copyStream(inputStream, outputStream);
                inputStream.close();
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast toast = Toast.makeText(context, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        } catch (Exception e) {
            Log.e(logTag, "Failed to copy asset file: " + "header.xml", e);
            e.printStackTrace();
            return false;
        }

    }

    //download file from url
    public boolean downloadFile(String url) {

        // The file name is the text between the last "/" and the last ".", so ".../music/song.mp3"
        // gives "song". This runs before the try, so a URL with no dot after its last slash throws
        // StringIndexOutOfBoundsException to the caller instead of returning false.
        int indexStart1 = url.lastIndexOf("/");
        int indexStart2 = url.lastIndexOf(".");
        String fileName = url.substring(indexStart1 + 1, indexStart2);
        Logger.error(logTag, "writing file " + url + ":" + fileName);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL theUrl = new URL(url);
            URLConnection connection = theUrl.openConnection();
            // Sets a process-wide system property, not an option on this connection alone.
            System.setProperty("http.keepAlive", "false");
            connection.connect();
            inputStream = connection.getInputStream();

            File downloadPathDir = new File(downloadPath);
            if (!downloadPathDir.exists())
                downloadPathDir.mkdirs();

            File fileToWrite = new File(downloadPathDir + "/" + fileName);
            Logger.debug("DOWNOAD HELPER", "to " + fileToWrite.getPath());
            // The old file is deleted only once the connection has opened; if connecting failed
            // above, the existing file is left in place.
            if (fileToWrite.exists()) {
                fileToWrite.delete();
            }

            outputStream = new FileOutputStream(fileToWrite);
            copyStream(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();

            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file the server does not have leaves inputStream null and is no storage problem.
            // Downloads run off the main thread, so the toast is shown on the main looper.
            if (inputStream != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including after the explicit closes on success; under the
            // Closeable contract, closing an already closed stream has no effect.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    //write stream to file
    public boolean writeStream(String url, InputStream inputStream) {
        // Same name rule as downloadFile, so the stream written for a URL lands where
        // fileExists(url) looks.
        int indexStart1 = url.lastIndexOf("/");
        int indexStart2 = url.lastIndexOf(".");
        String fileName = url.substring(indexStart1 + 1, indexStart2);
        Logger.error("writing file", url + ":" + fileName);

        try {

            File downloadPathDir = new File(downloadPath);
            if (!downloadPathDir.exists())
                downloadPathDir.mkdirs();

            File fileToWrite = new File(downloadPathDir + "/" + fileName);
            Logger.debug("DOWNOAD HELPER", "to " + fileToWrite.getPath());
            fileToWrite.exists();
            // FileOutputStream truncates an existing file, so an earlier copy is overwritten
            // without a delete.
            OutputStream outputStream = new FileOutputStream(fileToWrite);
            try {
                copyStream(inputStream, outputStream);
                // The caller's stream is closed here after a full copy; when copying throws, it is
                // left open for the caller to close.
                inputStream.close();
                outputStream.flush();
            } finally {
                outputStream.close();
            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;
        }
        return true;
    }

    //save an inputstream as a file
    public boolean saveStream(String fileName, InputStream inputStream) {
        try {

            // The name is used as given, with no extension stripped. A name containing "/" points
            // into a subfolder, and if that subfolder is missing the open fails and false is
            // returned.
            File downloadPathDir = new File(downloadPath);
            if (!downloadPathDir.exists())
                downloadPathDir.mkdirs();

            File fileToWrite = new File(downloadPathDir + "/" + fileName);
            Logger.debug("DOWNOAD HELPER", "to " + fileToWrite.getPath());
            fileToWrite.exists();
            OutputStream outputStream = new FileOutputStream(fileToWrite);
            try {
                copyStream(inputStream, outputStream);
                inputStream.close();
                outputStream.flush();
            } finally {
                outputStream.close();
            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;
        }
        return true;
    }

    //copy all bytes from the input stream to the output stream
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1 KB chunks until read returns -1 at end of stream; neither stream is closed
        // here, so closing stays with the callers.
        byte[] buffer = new byte[1024];

        int length = -1;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    //check if file exists in the required directory
    public boolean fileExists(String url) {
        try {
            int indexStart1 = url.lastIndexOf("/");
            int indexStart2 = url.lastIndexOf(".");
            // For ".../song.mp3" this checks for a file named "song", the name that downloadFile
            // writes.
            String fileName = url.substring(indexStart1 + 1, indexStart2);

            File downloadPathDir = new File(downloadPath);
            // The folder is created even by this check.
            if (!downloadPathDir.exists())
                downloadPathDir.mkdirs();

            File fileToWrite = new File(downloadPathDir + "/" + fileName);
            if (fileToWrite.exists()) {
                return true;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }
        // Returns false both when the file is absent and when the URL yields no name, since that
        // exception is caught above.
        return false;
    }
}
