/*
 * Shows a grid of wallpapers. Each wallpaper can be downloaded, and tapping one opens a
 * full-screen viewer once its file is on disk. The layout, grid id, title and play-on-start flag
 * come from a static WallpaperScreenData set through setPendingData before launch, and the item
 * list comes from the launching intent. DownloadAdapter builds the cells and hands back the
 * per-item progress wheels and start buttons. The download callbacks match each URL
 * case-insensitively against mediaList and use that index to update those same lists, so all three
 * lists must stay index-aligned.
 */
package com.brabelor.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.dm.circularprogressbar.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.DownloadAdapter;
import unnamed.Logger;
import unnamed.RowActionListener;
import unnamed.WallpaperScreenData;

public class WallPaperAct extends BaseActivity implements RowActionListener {
	/**
	 * Intent key for the parcelable wallpaper list. The same key is used when forwarding the list
	 * to PhotoViewerAct.
	 */
	public static final String EXTRA_WALLPAPER_LIST = "com.brabelor.musiclib.WALLPAPER_LIST";
	/**
	 * Per-item start buttons from the adapter, indexed like mediaList. Hidden once an item is
	 * downloaded or downloading.
	 */
	public ArrayList<ImageView> imageViews;
	public ArrayList<ProgressWheel> progressWheels;
	/**
	 * URLs whose downloads reported CANCELLED, appended on each such report, so duplicates are
	 * possible.
	 */
	ArrayList<String> cancelledDownloads = new ArrayList<String>();
	DownloadAdapter adapter;
	Activity activity;
	WallpaperScreenData screenData;
	private GridView gridView;
	private Context context;
	
	/**
	 * Static hand-off from the launching screen, read in onCreate. Without it the activity
	 * finishes immediately.
	 */
	public static WallpaperScreenData pendingData;
	public static void setPendingData(WallpaperScreenData data){
		pendingData = data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityClass = WallPaperAct.class;
		context = this;
		downloadManager = getDownloadManager();
		if(pendingData!=null){
			screenData = pendingData;
		}
		if (screenData == null) {
			screenData = pendingData;
		}

		// A null screen configuration leaves no layout to inflate, so the activity closes instead.
		if (screenData != null) {
			setContentView(screenData.layoutId);
			activity = this;
			initViews();

		} else {
			finish();
		}

	}

	public void initViews() {
		gridView = (GridView) findViewById(screenData.gridViewId);
		// A missing extra or an empty list both call finish().
		if (getIntent().hasExtra(EXTRA_WALLPAPER_LIST)) {
			int arraySize = getIntent()
					.getParcelableArrayListExtra(EXTRA_WALLPAPER_LIST).size();
			if (arraySize == 0) {
				networkHelper.showMessageDialog(AppConstants.dataNotAvailableMessage, WallPaperAct.this);
				finish();
			} else {
				mediaList = getIntent().getParcelableArrayListExtra(
						EXTRA_WALLPAPER_LIST);
			}
			Logger.log("Debug","=============== "+arraySize+" ITEMS ARE FOUND IN ARRAY LIST ===========");
		} else {
			Logger.log("Debug","========== error: array not found =========================");
			finish();
		}

		adapter = new DownloadAdapter(activity, mediaList, screenData, downloadManager);
		adapter.setDownloadListener(this);
		gridView.setAdapter(adapter);
		// Only a wallpaper whose stored file path exists on disk opens the viewer. Otherwise the
		// same "not downloaded" toast is shown whether no path is recorded or the file is gone.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String url = mediaList.get(position).getUrl();
				String value = downloadManager.getFilePath(url);
				if(value != null){
					File file = new File(value);
					if (file.exists()) {
						AnalyticsTracker.getInstance(WallPaperAct.this).sendEvent("Wallpapers Screen", "Wallpaper Grid Item Clicked", "Wallpaper Grid Item Clicked", null);
						Intent intent = new Intent(activity,
								PhotoViewerAct.class);
						// The viewer gets the tapped index plus the whole list.
						intent.putExtra("position", position);
						intent.putParcelableArrayListExtra(EXTRA_WALLPAPER_LIST,
								mediaList);
						startActivity(intent);
						} else {
						Toast toast = Toast.makeText(context,
								"Wallpaper is not downloaded",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}			
				} else {
					Toast toast = Toast.makeText(context,
							"Wallpaper is not downloaded",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		txtHeaderTitle.setText(screenData.headerTitle);

		// Sets each start button from the stored download status, hiding it for COMPLETE items.
		// Any exception here is only logged, so the screen still shows.
		try {
			progressWheels = adapter.getProgressWheels();
			imageViews = adapter.getStartButtons();
			for (int i = 0; i < imageViews.size(); i++) {
				if (downloadManager.getStatus(mediaList.get(i).getUrl()) == DownloadManager.Status.COMPLETE) {
					imageViews.get(i).setVisibility(View.INVISIBLE);

				} else {					
					imageViews.get(i).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (screenData.playOnStart)
			onPlaybackStart();

	}

	@Override
	public void onPlayClicked(int position, String message) {

	}

	@Override
	public void onRingtoneClicked(int position, String message) {

	}

	@Override
	public void onCancelClicked(int position, String message) {

	}

	@Override
	public void onCallerTuneClicked(int position, String message) {

	}

	@Override
	public void onFavouriteClicked(int position, String message) {

	}

	@Override
	public void onShareClicked(int position, String message) {

	}

	@Override
	public void onDownloadClicked(int position, String message) {		
		AnalyticsTracker.getInstance(this).sendEvent("Wallpapers Screen", "Item Download Button Clicked", "Item Download Button Clicked", null);
		// With gating on, a click either downloads, when the gate key is ready, or only triggers
		// unlock. In the unlock case the user must click again after unlocking.
		if (layoutConfig.gateEnabled) {
			if (bannerHelper.isReady(layoutConfig.gateKey)) {
				// The message argument is passed on as the download URL.
				downloadWallpaper(position, message);
			} else {
				bannerHelper.unlock(layoutConfig.gateKey);
			}
		} else {
			downloadWallpaper(position, message);
		}
	}
	
	/**
	 * Three outcomes. An unfinished download with network access is queued. An unfinished one
	 * offline shows the no-internet toast. A finished one shows a toast and hides that cell's
	 * wheel and button, but only if url matches the item at position.
	 */
	private void downloadWallpaper(int position, String url) {
		boolean isInternetOn =networkHelper.isNetworkAvailable();
		try {
			if (downloadManager.getStatus(url) != DownloadManager.Status.COMPLETE && isInternetOn) {
				downloadManager.addDownload(url);
			} else if (downloadManager.getStatus(url) != DownloadManager.Status.COMPLETE) {
				Toast toast = Toast.makeText(context,
						AppConstants.noInternetMessage,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(context,
						"Wallpaper Already Downloaded..",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				if (url.equalsIgnoreCase(mediaList.get(position).getUrl())) {
					progressWheels.get(position)
							.setVisibility(View.INVISIBLE);
					imageViews.get(position).setVisibility(
							View.INVISIBLE);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onProgress(String url, int progress) {
		super.onProgress(url, progress);
		try {
			if (mediaList != null) {
				for (int i = 0; i < mediaList.size(); i++) {
					if (url.equalsIgnoreCase(mediaList.get(i)
							.getUrl())) {
						progressWheels.get(i).setProgress(
								progress);
						progressWheels.get(i).setVisibility(
								View.VISIBLE);
						if (progress >= 100 || progress <= 0) {
							progressWheels.get(i).setVisibility(
									View.INVISIBLE);
						}	
						if(progress==0){
							imageViews.get(i).setVisibility(View.VISIBLE);
						}
						else{
							imageViews.get(i).setVisibility(View.INVISIBLE);
						}
							
						break;
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String mediaUrl,
			String mediaFilePath) {
		super.onDownloadStatus(status, mediaUrl, mediaFilePath);
		try {
			Logger.log("WallpaperActivity","status= " + status.toString() + "; Url = " + mediaUrl
					+ "; filepath= " + mediaFilePath);			
			// On completion both the wheel and the button of the matching cell are hidden.
			if (status == Downloader.DownloadStatus.COMPLETE) {
				for (int i = 0; i < mediaList.size(); i++) {
					if (mediaUrl.equalsIgnoreCase(mediaList.get(i)
							.getUrl())) {
						progressWheels.get(i).setVisibility(
								View.INVISIBLE);
						imageViews.get(i).setVisibility(
								View.INVISIBLE);
						Toast toast = Toast.makeText(context,
								"Wallpaper Download Completed!",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						break;
					}
				}
			}

			// Error and cancel both show the no-internet message and restore the start button so
			// the download can be retried. Only cancellations are recorded in cancelledDownloads.
			if (status == Downloader.DownloadStatus.ERROR
					|| status == Downloader.DownloadStatus.CANCELLED) {
				for (int i = 0; i < mediaList.size(); i++) {
					if (mediaUrl.equalsIgnoreCase(mediaList.get(i)
							.getUrl())) {
						if(status == Downloader.DownloadStatus.CANCELLED)
							cancelledDownloads.add(mediaUrl);
						Toast toast = Toast.makeText(this,
								AppConstants.noInternetMessage,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						imageViews.get(i)
								.setVisibility(View.VISIBLE);
						progressWheels.get(i).setVisibility(
										View.INVISIBLE);
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	

	@Override
	protected void onStart() {
		super.onStart();		
		try {
			// Tracking starts in onStart and stops in onStop under the same screen name, so the
			// two must stay paired.
			AnalyticsTracker.getInstance(this).startTracking(AppConstants.googleAnalyticsId, "Wallpapers Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		AnalyticsTracker.getInstance(this).stopTracking("Wallpapers Screen");
		super.onStop();
	}	
	
}
