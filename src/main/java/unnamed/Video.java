/*
 * Holds one video's id, title, link, thumbnail link, duration and description, and lets it move
 * between Android components either as a Parcel or through Java serialization. writeToParcel and
 * the Parcel constructor must handle the six fields in the same order, and CREATOR passes each
 * incoming parcel to that constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Video entry of the app. url is the video link and download key; thumbnailUrl is the thumbnail
 * image link the adapters load.
 */
public class Video implements Parcelable, Serializable {

    /**
     * Fixed version number for Java serialization; if it changes, data serialized under the old
     * number can no longer be read back into this class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String url;
    private String thumbnailUrl;
    private String duration;
    private String description;

    public Video() {
    }

    /**
     * Reads id, title, url, thumbnailUrl, duration and description in the exact order
     * writeToParcel writes them; if either side is reordered, values land in the wrong fields.
     */
    public Video(final Parcel parcel) {
        id = parcel.readInt();
        title = parcel.readString();
        url = parcel.readString();
        thumbnailUrl = parcel.readString();
        duration = parcel.readString();
        description = parcel.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Zero tells Android the parcel carries no file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(thumbnailUrl);
        dest.writeString(duration);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        public Video createFromParcel(final Parcel parcel) {
            return new Video(parcel);
        }

        public Video[] newArray(final int size) {
            return new Video[size];
        }
    };
}
