/*
 * Shows wallpapers in a swipeable pager of zoomable images, limited to those the download manager
 * reports as complete. onCreate takes its layout from the static sharedLayout and reads the start
 * position and wallpaper list from the intent extras. setupPager then filters the list through
 * resolveWallpaperPaths, builds the adapter and opens the tapped wallpaper's page. Each page
 * decodes its image from the stored local path.
 */
package com.brabelor.musiclib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brabelor.dm.DownloadActivity;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.helper.TouchImageView;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.ImageLoader;
import unnamed.PhotoViewerConfig;
import unnamed.Wallpaper;

public class PhotoViewerAct extends DownloadActivity {

    /**
     * Must be set through setSharedLayout before launch; when it is null, onCreate finishes at
     * once.
     */
    public static PhotoViewerConfig sharedLayout;
    public ImageLoader wallpaperHelper;
    /**
     * Index into the full wallpaperList from the extras, not into the filtered pages.
     */
    public int startPosition = 0;
    WallpaperPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * wallpaperList holds everything passed in; wallpapersWithPaths holds the completed downloads
     * in the same order and backs the adapter.
     */
    ArrayList<Wallpaper> wallpaperList, wallpapersWithPaths;
    PhotoViewerConfig layout;
    private InterstitialAd interstitialAd;
    public static void setSharedLayout(PhotoViewerConfig theme) {
        sharedLayout = theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sharedLayout != null) {
            layout = sharedLayout;
        }
        if (layout == null) {
            layout = sharedLayout;
        }
        if (layout != null) {
            setContentView(layout.layoutId);
            // The intent must carry extras with the position and the wallpaper list; a missing
            // 'position' reads as 0.
            startPosition = getIntent().getExtras().getInt("position");
            wallpaperList = getIntent().getExtras().getParcelableArrayList("com.brabelor.musiclib.WALLPAPER_LIST");
            wallpapersWithPaths = new ArrayList<Wallpaper>();
            setupPager();
        } else {
            finish();
        }

    }

    public void setupPager() {
        // Runs before the adapter is built, because getCount reads the filtered list.
        resolveWallpaperPaths();
        pagerAdapter = new WallpaperPagerAdapter();
        viewPager = (ViewPager) findViewById(layout.pagerId);
        // indexOf finds the entry because the filtered list holds the same objects read from
        // wallpaperList. Example: A, B, C passed with only A and C downloaded, startPosition 2
        // opens page 1.
        viewPager.setAdapter(pagerAdapter);
        // startPosition indexes the full list, while pages cover only downloaded entries, so the
        // tapped wallpaper's page is its place among those.
        viewPager.setCurrentItem(wallpapersWithPaths.indexOf(wallpaperList.get(startPosition)));

    }

    /**
     * The ad is shown from onAdLoaded as soon as loading finishes; a failed load shows nothing.
     */
    public void showInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(AppConstants.admobInterstitialUnitId);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resolveWallpaperPaths() {
        // keep only wallpapers that are already available locally
        for (Wallpaper wallpaper : wallpaperList) {
            // Only COMPLETE status yields a path; every other status leaves the wallpaper out of
            // the pager.
            String path = getDownloadManager().getStatus(wallpaper.getUrl()) == DownloadManager.Status.COMPLETE
                    ? getDownloadManager().getFilePath(wallpaper.getUrl()) : null;
            if (path != null) {
                wallpaper.setPath(path);
                // The url is replaced by the local path as well, so the passed objects no longer
                // hold their remote url.
                wallpaper.setUrl(path);
                wallpapersWithPaths.add(wallpaper);
            }
        }

    }

    /**
     * Download callbacks here, and the two below, do nothing on this screen.
     */
    @Override
    public void onDownloadStatusUpdate(DownloadManager.Status status, String uri,
                                        String name) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AnalyticsTracker.getInstance(this).startTracking(
                    AppConstants.googleAnalyticsId, "Wallpaper Pager Screen");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        AnalyticsTracker.getInstance(this).stopTracking("Wallpaper Pager Screen");
        super.onStop();
    }

    class WallpaperPagerAdapter extends PagerAdapter {

        public WallpaperPagerAdapter() {
            // Building the adapter also creates the activity's ImageLoader.
            wallpaperHelper = new ImageLoader(PhotoViewerAct.this, false);
        }

        @Override
        public int getCount() {
            return wallpapersWithPaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View pagerView = inflater.inflate(layout.pageLayoutId, container, false);
            TouchImageView photoView = (TouchImageView) pagerView.findViewById(layout.photoViewId);
            // The whole file is decoded on each page creation; BitmapFactory returns null for a
            // file it cannot decode.
            photoView.setImageBitmap(BitmapFactory
                    .decodeFile(wallpapersWithPaths.get(position).getPath()));
            photoView.setMaxZoom(4f);
            pagerView.setTag(position);
            ((ViewPager) container).addView(pagerView, 0);
            return pagerView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key instantiateItem returns, so identity is the match.
            return view == object;
        }
    }

    @Override
    public void onDownloadStatus(Downloader.DownloadStatus status,
                                        String uri, String name) {

    }

    @Override
    public void onProgress(String uri, int progress) {

    }
}
