/*
 * Wallpaper value holding a remote url and a local file path. It can travel in an Intent or Bundle
 * through Parcelable, and it can also be written with Java serialization. writeToParcel puts the
 * url and then the path into the Parcel. The Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two methods must change together.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Wallpaper entry: its remote url and, once saved, its local file path.
 */
public class Wallpaper implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String path;

    public Wallpaper() {
    }

    public Wallpaper(final Parcel parcel) {
        url = parcel.readString();
        path = parcel.readString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<Wallpaper> CREATOR = new Parcelable.Creator<Wallpaper>() {
        public Wallpaper createFromParcel(final Parcel parcel) {
            return new Wallpaper(parcel);
        }

        public Wallpaper[] newArray(final int size) {
            return new Wallpaper[size];
        }
    };
}
