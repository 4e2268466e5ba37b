/*
 * Model for one video. Gson fills it from the keys in its annotations, and it travels between
 * Android components as a Parcelable, using a fixed field order shared by writeToParcel and
 * readFromParcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoItem implements Parcelable{


	    @SerializedName("Title")
	    String title;

	    @SerializedName("id")
	    int videoId;

	    @SerializedName("VLink")//Video url
	    String videoLink;

	    @SerializedName("Thumb")
	    String thumbUrl;

	    @SerializedName("Dura")
	    String duration;



	/**
	 * Android looks up this static CREATOR field by name when it rebuilds items from a parcel.
	 */
	public final static Parcelable.Creator CREATOR = new Parcelable.Creator(){

        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

       public VideoItem [] newArray(int size) {
            return new VideoItem[size];
        }
    };

    public VideoItem(Parcel in)
    {
        readFromParcel(in);
    }

    public VideoItem()
    {

    }
    /**
     * Reads in the exact order writeToParcel writes: the int id, then title, link, thumbnail and
     * duration. Changing one order without the other mixes up the fields.
     */
    private void readFromParcel(Parcel in) {

    	videoId		=   in.readInt();
    	title		=	in.readString();
    	videoLink	= 	in.readString();
    	thumbUrl	= 	in.readString();
    	duration = in.readString();

    }

    public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoLink() {
		return videoLink;
	}

	/**
	 * Spaces become %20, so my clip.mp4 is stored as my%20clip.mp4. Gson assigns the fields
	 * directly, so parsed values skip this step, and a null argument throws.
	 */
	public void setVideoLink(String v) {
		this.videoLink = v.replace(" ", "%20");;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl.replace(" ", "%20");
	}

	
	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	       
        dest.writeInt(videoId);
        dest.writeString(title);
        dest.writeString(videoLink);
        dest.writeString(thumbUrl);
        dest.writeString(duration);
        
	}

}
