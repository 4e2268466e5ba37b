/*
 * Loads a config JSON, mainly its video list, either from the network or from copies kept on the
 * device, and manages those copies. On the network path the JSON is downloaded, saved through the
 * external-files helper under the file name taken from resources, and then that saved file is read
 * back. The offline paths parse an existing file on external or internal storage. Each of the
 * three article loaders returns a new ConfigResponse that holds only the parsed video list, and
 * its videos stay null when nothing could be read. Other methods seed the stored file from app
 * assets, download a second config into the same file name, or fetch, encrypt and save a version
 * document.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brabelor.popular_collection_of_nurseryrhymes.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ArticleLoader {
    Context context;
    private ExternalFilesHelper storage;
    AppHelper network;
    /**
     * This is both the asset name and the stored-file name, so every read and write of the article
     * file below uses this one value.
     */
    String jsonFileName;
    /**
     * Stays null if getInstance throws in the constructor; fetchVersionInfo does not read this
     * field and calls getInstance again itself.
     */
    AesEncryptor cipher;
    String xmlUrl;

    /**
     * The file name and config URL are read from string resources once. A failure to get the
     * encryptor is printed and does not stop construction.
     */
    public ArticleLoader(Context context, String apiURL) {
        this.context = context;
        storage = new ExternalFilesHelper(context);
        network = new AppHelper(context);
        jsonFileName = context.getString(R.string.Json_name_in_assets);
        xmlUrl = context.getString(R.string.str_xml_url);
        try {
            cipher = AesEncryptor.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The path is plain concatenation of the external storage root, the helper's files path and
     * the file name, so any separators must come from getFilesPath. Only the videos are copied
     * into the returned response; the privacy URL, versions, ad settings and the rest of the
     * parsed object are dropped. A missing file is logged and yields a response whose videos are
     * null.
     */
    public ConfigResponse loadArticlesOffline(String apiURL, String jsonPath) throws FileNotFoundException {

        ConfigResponse response = new ConfigResponse();
        GsonBuilder gb = new GsonBuilder();
        // Dates are parsed with a month/day/two-digit-year, 12-hour clock pattern, and each
        // parsing method repeats this same Gson setup.
        gb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gb.create();

        File file = new File(Environment.getExternalStorageDirectory() + storage.getFilesPath() + jsonFileName);
        if (file.exists()) {
            InputStream stream = new FileInputStream(file);

            String jsondata = storage.readStreamAsString(stream);

            ConfigResponse jsonResults = gson.fromJson(jsondata, ConfigResponse.class);

            ArrayList<VideoItem> results = jsonResults.getVideos();

            response.setVideos(results);

        } else {
            Logger.error("parseArticlesOffline : ", "File Not Found");
        }


        return response;

    }

    /**
     * When online, the download is parsed and saved, and then the finally block reads the stored
     * file. Because that block returns, its result replaces the downloaded list whenever the file
     * exists, even after a failed download. Download errors are only printed. When offline, the
     * method behaves like loadArticlesOffline.
     */
    public ConfigResponse loadArticles(String apiURL, String jsonPath) throws FileNotFoundException {

        ConfigResponse response = new ConfigResponse();
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gb.create();

        InputStream inputStream = null;

        boolean isConnected = network.isNetworkAvailable(context);

        if (isConnected) {

            try {
                URL url = new URL(apiURL);
                URLConnection ucon = url.openConnection();
                // This sets a process-wide system property, which turns off HTTP connection reuse
                // for every later URLConnection and not just this one.
                System.setProperty("http.keepAlive", "false");
                ucon.connect();
                inputStream = ucon.getInputStream();


                // The body is read into a string first because a stream can be consumed only once,
                // and the same text must be both saved and parsed.
                String jsondata = storage.readStreamAsString(inputStream);

                InputStream dlInputStream = storage.toInputStream(jsondata);

                // The stored copy is overwritten before parsing, so even JSON that later fails to
                // parse is kept on disk.
                storage.saveFile(jsonFileName, dlInputStream);


                ConfigResponse jsonResults = gson.fromJson(jsondata, ConfigResponse.class);

                ArrayList<VideoItem> results = jsonResults.getVideos();

                response.setVideos(results);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The stored copy is always read back, online or not
                try {
                    File file = new File(Environment.getExternalStorageDirectory() + storage.getFilesPath() + jsonFileName);
                    if (file.exists()) {
                        InputStream stream = new FileInputStream(file);

                        String jsondata = storage.readStreamAsString(stream);
                        ConfigResponse jsonResults = gson.fromJson(jsondata, ConfigResponse.class);

                        ArrayList<VideoItem> results = jsonResults.getVideos();

                        response.setVideos(results);
                        // Returning here skips the method's final return. When the file is
                        // missing, control falls through and the response keeps whatever the
                        // download set.
                        return response;
                    } else {
                        Logger.error("parseArticles : ", "File Not Found");
                    }
                } catch (Exception en) {
                    en.printStackTrace();
                    Logger.error("parseArticles : ", en.getMessage());
                }
            }

        } else {

            File file = new File(Environment.getExternalStorageDirectory() + storage.getFilesPath() + jsonFileName);
            if (file.exists()) {
                InputStream stream = new FileInputStream(file);

                String jsondata = storage.readStreamAsString(stream);

                ConfigResponse jsonResults = gson.fromJson(jsondata, ConfigResponse.class);

                ArrayList<VideoItem> results = jsonResults.getVideos();

                response.setVideos(results);
            } else {
                Logger.error("parseArticles : ", "File Not Found");
            }
        }

        return response;
    }

    /**
     * Same parse as loadArticlesOffline, but it reads from the app's private files directory, the
     * location that copyAssetToInternalStorage writes.
     */
    public ConfigResponse loadArticlesFromInternalStorage(String apiURL, String jsonPath) throws FileNotFoundException {

        ConfigResponse response = new ConfigResponse();
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gb.create();

        File file = new File(context.getFilesDir() + File.separator + jsonFileName);
        if (file.exists()) {
            InputStream stream = new FileInputStream(file);

            String jsondata = storage.readStreamAsString(stream);

            ConfigResponse jsonResults = gson.fromJson(jsondata, ConfigResponse.class);

            ArrayList<VideoItem> results = jsonResults.getVideos();

            response.setVideos(results);

        } else {
            Logger.error("parseArticlesOffline : ", "File Not Found");
        }


        return response;

    }

    /**
     * Returns null when offline or when the download or parse fails, and it keeps the full
     * ConfigResponse rather than just the videos. The output is assigned before encryption, so a
     * failure while encrypting or saving is printed but the parsed result is still returned. The
     * raw JSON is encrypted and saved as Version.json in the download directory through this
     * class's saveFile.
     */
    public ConfigResponse fetchVersionInfo(String apiURL, String jsonPath) {
        ConfigResponse output = null;
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("M/d/yy hh:mm a");
        Gson gson = gb.create();
        InputStream inputStream = null;
        boolean isConnected = network.isNetworkAvailable();
        if (isConnected) {
            try {
                URL url = new URL(apiURL);
                URLConnection ucon = url.openConnection();
                System.setProperty("http.keepAlive", "false");

                ucon.connect();
                inputStream = ucon.getInputStream();

                // readStreamToString joins lines without newlines, which JSON tolerates because
                // line breaks between tokens are only whitespace.
                String jsondata = readStreamToString(inputStream);

                output = gson.fromJson(jsondata, ConfigResponse.class);

                String encryptedData = AesEncryptor.getInstance(context).encrypt(jsondata);

                InputStream inputStream1 = stringToStream(encryptedData);

                saveFile("Version.json", inputStream1);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Writes the stream into the download path from FileDownloadHelper, creating the directory if
     * needed and deleting any old file first. Returns true only after the copy, flush and close
     * succeed; any exception is printed and gives false. The output stream is closed in the
     * finally block even when copying throws.
     */
    public boolean saveFile(String fileName, InputStream inputStream) {
        Logger.debug("writing file", fileName + ":" + fileName);

        try {

            File dir = new File(new FileDownloadHelper(context).getDownloadPath());
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(new FileDownloadHelper(context).getDownloadPath() + "/" + fileName);
            Logger.info("DOWNOAD HELPER", "to " + file.getPath());
            if (file.exists())
                file.delete();
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                copyStream(inputStream, fileOutputStream);
                inputStream.close();
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean downloadConfig() {
        boolean result = false;
        try {
            URL url = new URL(xmlUrl);
            URLConnection ucon = url.openConnection();
            System.setProperty("http.keepAlive", "false");
            ucon.connect();
            InputStream xmlStream = ucon.getInputStream();
            // readStreamToString drops line breaks, so the saved file holds the downloaded text
            // joined onto one line.
            String xmlData = readStreamToString(xmlStream);
            // This saves through the external-files helper under jsonFileName, replacing the file
            // the loaders read. The method returns that helper's result, or false on IOException;
            // other exceptions are not caught here.
            result = storage.saveFile(jsonFileName, stringToStream(xmlData));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (result) {
            return true;
        } else
            return false;
    }

    /**
     * Encodes as UTF-8, which every Java platform must support, so for non-null input the result
     * is a stream; a null str1 throws.
     */
    public InputStream stringToStream(String str1) {
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(str1.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * The argument is replaced with jsonFileName, so the asset name and the destination name both
     * come from resources. This path is joined with explicit slashes, whereas the loaders
     * concatenate without them. Returns true after a full copy; a missing asset or an unwritable
     * destination raises IOException, which is logged and gives false.
     */
    public boolean copyAssetToExternalStorage(String jsonPath) {

        jsonPath = jsonFileName;
        Logger.info("ParserCls", "started copying file from assets");
        boolean output = false;
        AssetManager assetManager = context.getAssets();

        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + storage.getFilesPath() + "/" + jsonPath;

        // The directory tree is created first because FileOutputStream cannot create missing
        // parent folders.
        File createFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + storage.getFilesPath() + "/");
        if (!createFile.exists())
            createFile.mkdirs();


        try {
            File destFile = new File(destPath);

            InputStream in = assetManager.open(jsonPath);
            OutputStream out = new FileOutputStream(destFile);
            try {
                copyStream(in, out);
                in.close();

                out.flush();
            } finally {
                out.close();
            }

            output = true;
            Logger.info("ParserCls", "success copying file from assets");
        } catch (IOException e) {
            Logger.info("ParserCls", "failure copying file from assets");
            e.printStackTrace();
        }


        return output;

    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, writing only the bytes read each
     * time; a 2500-byte file typically goes out as 1024, 1024 and 452. Neither stream is closed
     * here, because callers own both.
     */
    private void copyStream(InputStream stream, OutputStream fileOutputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int length = 0;

        while ((length = stream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, length);
        }

    }

    /**
     * The argument is again replaced by jsonFileName. The asset text is written twice to the same
     * file in the app's files directory: first through a FileWriter, then through openFileOutput
     * in private mode, which replaces it. Returns true once both writes finish; an exception is
     * logged and gives false.
     */
    public boolean copyAssetToInternalStorage(String jsonPath) {
        jsonPath = jsonFileName;
        Logger.info("TAG", "copyFileFromAssetsToInternalStorage started copying file from assets");
        boolean output = false;
        BufferedWriter bufferedWriter = null;
        FileWriter fileWriter = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileWriter = new FileWriter(new File(context.getFilesDir() + File.separator + jsonPath));
            bufferedWriter = new BufferedWriter(fileWriter);
            inputStream = context.getAssets().open(jsonPath);
            String jsonData = storage.readStreamAsString(inputStream);
            bufferedWriter.write(jsonData);
            bufferedWriter.close();

            fileOutputStream = context.openFileOutput(jsonPath, Context.MODE_PRIVATE);
            fileOutputStream.write(jsonData.getBytes());
            fileOutputStream.close();
            output = true;
            Logger.info("TAG", "copyFileFromAssetsToInternalStorage finished copying file from assets");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.info("TAG", "copyFileFromAssetsToInternalStorage failed copying file from assets");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.info("TAG", "copyFileFromAssetsToInternalStorage failed copying file from assets");
        }

        return output;
    }

    /**
     * Reads line by line and appends without separators, so the lines a and b come back as ab. The
     * platform default charset is used. On IOException the text read so far is returned. The
     * reader is closed in finally, which also closes the wrapped input stream.
     */
    public String readStreamToString(InputStream inputStream) {
        String result = "";
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((result = reader.readLine()) != null) {
                builder.append(result);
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


        return builder.toString();

    }

}
