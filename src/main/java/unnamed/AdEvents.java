/*
 * Two shared string constants tagging banner and interstitial ad-loaded events.
 */
package unnamed;

public interface AdEvents {
    String BANNER_AD_LOADED="banner_adloaded";
    String INTERSTITIAL_AD_LOADED="Interstitial_adloaded";
}
