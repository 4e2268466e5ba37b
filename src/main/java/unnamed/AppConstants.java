package unnamed;

/**
 * Process-wide settings and messages. SplashAct fills most of them from resources and from the
 * server config; the screens read them.
 */
public class AppConstants {

    public static int timeoutMillis = 60000;
    public static int refreshIntervalSeconds = 15;

    public static String filter = "";
    public static String sortOrder = "";
    public static String category = "";
    public static String region = "";
    public static String admobBannerId = "";

    public static String genre = "";
    public static String language = "";
    public static String lastQuery = "";
    public static String currentTitle = "";
    public static String currentAlbum = "";
    public static String currentArtist = "";
    public static String userEmail = "";
    public static String userToken = "";
    public static String sessionId = "";
    public static String deviceId = "";
    public static String logoutUrl = "";
    public static String apiUrl = "";
    public static String loginUrl = "";
    public static String searchUrl = "";
    public static String playlistUrl = "";
    public static String signupUrl = "";
    public static String streamUrl = "";
    public static String videoUrl = "";

    public static String noInternetMessage = "No internet connection. Please check your network and try again.";
    public static String serverErrorMessage = "The server could not be reached. Please try again later.";
    public static String dataNotAvailableMessage = "Data not available.";
    public static String sdCardNotMountedMessage = "Storage is not available. Please check your SD card.";
    public static String restartAppMessage = "Please restart the app.";
    public static String emptyPlaylistMessage = "The playlist is empty.";
    public static String emptyFavouritesMessage = "No favourites yet.";
    public static String infoTitle = "Info";

    public static String admobBannerPreferenceKey = "ADMOB_BANNER_ID";
    public static String admobInterstitialPreferenceKey = "ADMOB_INTERSTITIALS_ID";
    public static String facebookBannerPreferenceKey = "FACEBOOK_BANNER_ID";
    public static String facebookInterstitialPreferenceKey = "FACEBOOK_INTERSTITIALS_ID";
    public static String admobBannerIsPreferredKey = "ADMOB_BANNER_PREFERRED";
    public static String admobInterstitialIsPreferredKey = "ADMOB_INTERSTITIALS_PREFERRED";
    public static String facebookBannerIsPreferredKey = "FACEBOOK_BANNER_PREFERRED";
    public static String facebookInterstitialIsPreferredKey = "FACEBOOK_INTERSTITIALS_PREFERRED";
    public static String admobBannerWeightGreaterKey = "ADMOB_BANNER_WEIGHT_GREATER";
    public static String admobInterstitialWeightGreaterKey = "ADMOB_INTERSTITIALS_WEIGHT_GREATER";

    public static boolean isShuffle;
    public static boolean isRepeat;
    public static boolean isOffline;
    public static boolean isDownloading;
    public static boolean isPlaying;
    public static boolean isPaused;
    public static boolean isLoggedIn;
    public static boolean isRetryEnabled;
    public static boolean isDebug;
    public static boolean isProduction;
    public static boolean adMobBannerEnabled;
    public static boolean facebookBannerEnabled;
    public static boolean adMobInterstitialEnabled;
    public static boolean facebookInterstitialEnabled;
}
