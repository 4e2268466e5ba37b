package unnamed;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashSet;
import java.util.Set;

/**
 * Gates a download behind an ad: a key counts as ready once an ad has loaded for it.
 * Until then unlock loads one, and the screen's next tap finds the key ready.
 */
public class BannerHelper {
    Activity activity;
    String adUnitId;
    Set<String> readyKeys = new HashSet<String>();

    public BannerHelper(Activity activity) {
        this.activity = activity;
    }

    public void init(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isReady(String key) {
        return readyKeys.contains(key);
    }

    /**
     * Loads an ad for the key. Once loaded it is shown and the key becomes ready; a failed load
     * leaves the key as it was.
     */
    public void unlock(final String key) {
        final InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                readyKeys.add(key);
                ad.show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
