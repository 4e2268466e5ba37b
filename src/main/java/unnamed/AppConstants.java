/*
 * Mutable static settings shared across the process. Each field holds its initial value until
 * something assigns it: ad unit ids and urls start as empty strings, messages start as English
 * fallback text, preference keys have fixed names, and every flag starts false.
 */
package unnamed;

/**
 * Process-wide settings and messages. SplashAct fills most of them from resources and from the
 * server config; the screens read them.
 */
public class AppConstants {

    /**
     * In milliseconds; 60000 is one minute.
     */
    public static int adCheckIntervalMillis = 60000;
    /**
     * In seconds, unlike the interval above.
     */
    public static int refreshIntervalSeconds = 15;

    /**
     * Empty until assigned, so a check for an unset id must test for empty, not null.
     */
    public static String admobInterstitialUnitId = "";
    public static String admobBannerUnitId = "";
    public static String facebookBannerUnitId = "";
    public static String facebookInterstitialUnitId = "";
    public static String admobBannerId = "";

    /**
     * Labels start empty.
     */
    public static String hourOfDayLabel = "";
    public static String languageLabel = "";
    public static String deviceDetailsLabel = "";
    public static String audioAdUrl = "";
    public static String audioAdClickUrl = "";
    public static String audioAdThumbUrl = "";
    public static String entryVideoAdUrl = "";
    public static String entryVideoAdClickUrl = "";
    /**
     * BrandVideoAdDialog reads both exit-video urls while building its view, so they must be set
     * before the dialog is shown.
     */
    public static String exitVideoAdUrl = "";
    public static String exitVideoAdClickUrl = "";
    public static String productCode = "";
    public static String apiUrl = "";
    public static String loginUrl = "";
    public static String searchUrl = "";
    public static String playlistUrl = "";
    public static String signupUrl = "";
    public static String facebookId = "";
    public static String googleAnalyticsId = "";

    /**
     * English defaults, shown until they are replaced.
     */
    public static String noInternetMessage = "No internet connection. Please check your network and try again.";
    public static String serverErrorMessage = "The server could not be reached. Please try again later.";
    public static String dataNotAvailableMessage = "Data not available.";
    public static String sdCardNotMountedMessage = "Storage is not available. Please check your SD card.";
    public static String restartAppMessage = "Please restart the app.";
    public static String emptyPlaylistMessage = "The playlist is empty.";
    public static String emptyFavouritesMessage = "No favourites yet.";
    public static String infoTitle = "Info";

    /**
     * Names of preference keys; renaming one orphans any value already stored under the old name.
     */
    public static String admobBannerPreferenceKey = "ADMOB_BANNER_ID";
    public static String admobInterstitialPreferenceKey = "ADMOB_INTERSTITIALS_ID";
    public static String facebookBannerPreferenceKey = "FACEBOOK_BANNER_ID";
    public static String facebookInterstitialPreferenceKey = "FACEBOOK_INTERSTITIALS_ID";
    /**
     * Each of these pairs with the id key of the same network and ad type above.
     */
    public static String admobBannerIsPreferredKey = "ADMOB_BANNER_PREFERRED";
    public static String admobInterstitialIsPreferredKey = "ADMOB_INTERSTITIALS_PREFERRED";
    public static String facebookBannerIsPreferredKey = "FACEBOOK_BANNER_PREFERRED";
    public static String facebookInterstitialIsPreferredKey = "FACEBOOK_INTERSTITIALS_PREFERRED";
    public static String admobBannerWeightGreaterKey = "ADMOB_BANNER_WEIGHT_GREATER";
    public static String admobInterstitialWeightGreaterKey = "ADMOB_INTERSTITIALS_WEIGHT_GREATER";

    /**
     * Every flag starts false, so every ad and campaign is off until something turns it on.
     */
    public static boolean campaignActive;
    public static boolean audioAdActive;
    public static boolean entryVideoAdActive;
    public static boolean exitVideoAdActive;
    public static boolean admobBannerActive;
    public static boolean admobInterstitialActive;
    public static boolean admobInterstitialTimerEnabled;
    public static boolean isRetryEnabled;
    public static boolean admobBannerPreferred;
    public static boolean admobInterstitialPreferred;
    public static boolean facebookBannerPreferred;
    public static boolean admobBannerWeightGreater;
    public static boolean facebookInterstitialPreferred;
    public static boolean admobInterstitialWeightGreater;
}
