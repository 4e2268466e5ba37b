/*
 * Gson model for the config JSON. Each field is filled from the key named in its SerializedName
 * annotation and stays null when that key is absent. It holds version entries, a privacy URL, the
 * video list, campaign settings, an android section and four ad-unit entries, each with a plain
 * getter and setter.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.brabelor.popular_collection_of_nurseryrhymes.AndroidVersionCls;

import java.util.ArrayList;

public class ConfigResponse {
    /**
     * This field is public as well as having accessors, so callers may read or replace the version
     * list directly.
     */
    @SerializedName("Version")
    public ArrayList<VersionInfo> versions;
    @SerializedName("PrivacyUrl")
    String privacyUrl;
    @SerializedName("Video")
    ArrayList<VideoItem> videos;
    @SerializedName("Campaign")
    AdSettings campaign;

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public AdSettings getCampaign() {
        return campaign;
    }

    public void setCampaign(AdSettings campaign) {
        this.campaign = campaign;
    }

    /**
     * Gson matches keys case-sensitively, so this lowercase key must appear exactly as android in
     * the JSON, while the other keys start with a capital.
     */
    @SerializedName("android")
    AndroidVersionCls android;

    public AndroidVersionCls getAndroid() {
        return android;
    }

    public void setAndroid(AndroidVersionCls android) {
        this.android = android;
    }

    public ArrayList<VersionInfo> getVersions() {
        return versions;
    }

    public void setVersions(ArrayList<VersionInfo> versions) {
        this.versions = versions;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoItem> videos) {
        this.videos = videos;
    }

    /**
     * Gson reads and writes these fields by their annotations, not through the accessors, so the
     * differently cased getter names below do not affect parsing.
     */
    @SerializedName("AdMobBanner")
    AdUnit admobBanner;
    @SerializedName("AdMobInterstitials")
    AdUnit admobInterstitial;
    @SerializedName("FaceBookBanner")
    AdUnit facebookBanner;
    @SerializedName("FaceBookInterstitials")
    AdUnit facebookInterstitial;

    public AdUnit getAdMobBanner() {
        return admobBanner;
    }

    public void setAdMobBanner(AdUnit admobBanner) {
        this.admobBanner = admobBanner;
    }

    public AdUnit getAdMobInterstitial() {
        return admobInterstitial;
    }

    public void setAdMobInterstitial(AdUnit admobInterstitial) {
        this.admobInterstitial = admobInterstitial;
    }

    public AdUnit getFaceBookBanner() {
        return facebookBanner;
    }

    public void setFaceBookBanner(AdUnit facebookBanner) {
        this.facebookBanner = facebookBanner;
    }

    public AdUnit getFaceBookInterstitial() {
        return facebookInterstitial;
    }

    public void setFaceBookInterstitial(AdUnit facebookInterstitial) {
        this.facebookInterstitial = facebookInterstitial;
    }
}
