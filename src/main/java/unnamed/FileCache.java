package unnamed;

import android.content.Context;

import java.io.File;

/**
 * A folder under the context's cache dir holding one file per url.
 */
public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "images");
        cacheDir.mkdirs();
    }

    /**
     * The file name is the url's hash code, so the same url always maps to the same file.
     */
    public File getCacheFile(String url) {
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        for (File f : files)
            f.delete();
    }
}
