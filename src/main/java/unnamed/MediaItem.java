/*
 * The constructor and writeToParcel must read and write name, link and image in the same order, or
 * values swap silently when unparcelled.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Caller-tune entry of a song: the provider name, the SMS number (link) and the SMS text (image).
 */
public class MediaItem implements Parcelable, Serializable {

    /**
     * A fixed version id keeps the serialized form readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String link;
    private String image;

    public MediaItem(final Parcel parcel) {
        name = parcel.readString();
        link = parcel.readString();
        image = parcel.readString();
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getImage() {
        return image;
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(link);
        dest.writeString(image);
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances, and arrays of them, from
     * a Parcel.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(final Parcel parcel) {
            return new MediaItem(parcel);
        }

        public MediaItem[] newArray(final int size) {
            return new MediaItem[size];
        }
    };
}
