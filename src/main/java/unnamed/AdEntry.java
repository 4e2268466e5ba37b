/*
 * Gson-mapped record of one ad entry: an active flag plus media, click-through and thumbnail URLs
 * read from the JSON keys IsActive, URL, ClickURL and ThumbURL, with plain getters and setters.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdEntry {

    /**
     * Gson matches these keys case-sensitively, and a key absent from the JSON leaves its field
     * false or null.
     */
    @SerializedName("IsActive")
    boolean active;

    @SerializedName("URL")
    String url;

    @SerializedName("ClickURL")
    String clickUrl;

    @SerializedName("ThumbURL")
    String thumbUrl;

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
