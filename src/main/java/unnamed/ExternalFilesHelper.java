/*
 * Writes streams into a folder on external storage and checks whether a file for a given URL or
 * path exists there. The folder is filesPath appended to the external storage root, and by default
 * it is the app's own files directory under Android/data. saveFile copies through copyStream in 1
 * KB chunks and overwrites any file of the same name. The two string helpers convert between
 * streams and text and do not touch the file methods.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Saves and looks up files on external storage with
 * the help of names and folder path
 */
public class ExternalFilesHelper {

    private String filesPath = "";
    private String storagePath = "";

    Context context;

    public ExternalFilesHelper(Context context) {
        this.context = context;
        // The value begins with a slash because it is appended straight to the storage root path.
        filesPath = "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/";
        storagePath = "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/";
    }

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        // A new value should keep the leading slash. A trailing slash is optional because saveFile
        // and isDownloaded add one before the file name.
        this.filesPath = filesPath;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public boolean saveFile(String filename, InputStream input) {

        File mediaPath = new File(Environment.getExternalStorageDirectory() + filesPath);
        if (!mediaPath.exists()) {
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException and saveFile returns false.
            mediaPath.mkdirs();
        }

        File file = new File(mediaPath + "/" + filename);
        if (file.exists()) {
            file.delete();
        }

        OutputStream output = null;

        try {
            output = new FileOutputStream(file);
            copyStream(input, output);
            // The caller's input stream is closed here after a successful copy, so the caller must
            // not read it again.
            input.close();
            output.flush();
            output.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        Log.d("DOWNLOAD HELPER", "saved file to " + file.getPath());
        return true;
    }

    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int read;

        // read returns -1 at end of stream. Only the count actually read is written, so a short
        // final chunk is not padded.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);

        }

    }

    public boolean isDownloaded(String resetFile) {
        try {
            // Keeps only the part between the last slash and the last dot. For example,
            // music/tracks/song.mp3 becomes song, and the file checked has no extension. With no
            // dot, or a dot before the last slash, substring throws, the catch logs it, and the
            // method returns false.
            resetFile = resetFile.substring(resetFile.lastIndexOf("/") + 1, resetFile.lastIndexOf("."));
            File mediaPath = new File(Environment.getExternalStorageDirectory() + filesPath);
            if (!mediaPath.exists()) {
                // The check also creates the folder as a side effect when it is missing.
                mediaPath.mkdirs();
            }
            File file = new File(mediaPath + "/" + resetFile);
            if (file.exists())
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Converts an InputStream to String
     */
    public String readStreamAsString(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so the line breaks vanish. For example, a then
                // newline then b becomes ab. InputStreamReader decodes with the platform default
                // charset.
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Converts a String to InputStream
     */
    public InputStream toInputStream(String e) {

        ByteArrayInputStream is = null;

        try {
            is = new ByteArrayInputStream(e.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return is;

    }




}
