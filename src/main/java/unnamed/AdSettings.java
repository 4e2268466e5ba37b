/*
 * Gson-mapped ad configuration made of a global active flag, four ad units and three ad entries.
 * The units cover default and campaign variants of banner and interstitial ads, and the entries
 * cover video entry, video exit and audio. Each field has only a getter and a setter. Any choice
 * between default and campaign units, or any check of the active flag, happens in the code that
 * reads these objects.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AdSettings {

    @SerializedName("IsActive")
    boolean active;

    public boolean getActive() { return active; }
    public void setActive(boolean active) { this.active = active;}

    /**
     * Although these JSON keys end in AdUnitId, each maps to a whole AdUnit, so its JSON value
     * must be an object with that class's fields; a bare id string will not deserialize into it.
     */
    @SerializedName("DefaultBannerAdUnitId")
    AdUnit defaultBannerAdUnit;
    @SerializedName("CampaignBannerAdUnitId")
    AdUnit campaignBannerAdUnit;
    @SerializedName("DefaultInterstitialsAdUnitId")
    AdUnit defaultInterstitialsAdUnit;
    @SerializedName("CampaignInterstitialsAdUnitId")
    AdUnit campaignInterstitialsAdUnit;

    @SerializedName("VideoAdEntry")
    AdEntry videoAdEntry;

    @SerializedName("VideoAdExit")
    AdEntry videoAdExit;

    @SerializedName("AudioAd")
    AdEntry audioAd;

    public AdEntry getAudioAd() {
        return audioAd;
    }

    public void setAudioAd(AdEntry audioAd) {
        this.audioAd = audioAd;
    }


        public AdEntry getVideoAdEntry() {
        return videoAdEntry;
    }
    public void setVideoAdEntry(AdEntry videoAdEntry) {
        this.videoAdEntry = videoAdEntry;
    }


    public AdEntry getVideoAdExit() {
        return videoAdExit;
    }

    public void setVideoAdExit(AdEntry videoAdExit) {
        this.videoAdExit = videoAdExit;
    }

    public AdUnit getDefaultBannerAdUnit() { return defaultBannerAdUnit; }
    public void setDefaultBannerAdUnit(AdUnit defaultBannerAdUnit) {
        this.defaultBannerAdUnit = defaultBannerAdUnit;
    }
    public AdUnit getCampaignBannerAdUnit() {
        return campaignBannerAdUnit;
    }
    public void setCampaignBannerAdUnit(AdUnit campaignBannerAdUnit) {
        this.campaignBannerAdUnit = campaignBannerAdUnit;
    }
    public AdUnit getDefaultInterstitialsAdUnit() {
        return defaultInterstitialsAdUnit;
    }
    public void setDefaultInterstitialsAdUnit(AdUnit defaultInterstitialsAdUnit) {
        this.defaultInterstitialsAdUnit = defaultInterstitialsAdUnit;
    }
    public AdUnit getCampaignInterstitialsAdUnit() {
        return campaignInterstitialsAdUnit;
    }
    public void setCampaignInterstitialsAdUnit(AdUnit campaignInterstitialsAdUnit) {
        this.campaignInterstitialsAdUnit = campaignInterstitialsAdUnit;
    }
}
