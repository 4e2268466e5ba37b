/*
 * Fills a vertical RecyclerView from the video list in the fragment arguments and handles row
 * events for the hosting BaseAct. onAttach registers the fragment as the host's download listener.
 * setLayout must have stored a layout before onCreate copies it, or onCreateView finishes the
 * host. Progress and status callbacks keep BaseAct.downloadProgress current for each URL and
 * rebind only the visible row with that URL. Cancelling clears that entry and removes the
 * download. Playback uses a completed download whose file exists, or else needs a network
 * connection.
 */
package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.VideoViewAct;
import com.brabelor.musiclib.v2.BaseAct;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.DownloadListener;
import unnamed.VideoListConfig;
import unnamed.Logger;
import unnamed.RowActionListener;
import unnamed.OnViewSelectedListener;
import unnamed.VideoDownloadAdapter;
import unnamed.Video;

/**
 * Vertical list of videos. Tapping a row opens VideoViewAct with either the local file or the
 * remote URL. The download button starts a download, and onShareClicked passes the URL to the host's
 * shareSongText.
 */
public class VideoListFragment extends Fragment implements RowActionListener,DownloadListener,OnViewSelectedListener{


	public static final String LOG_TAG="VideoListFragment";

	private AppHelper connectionHelper;
	/**
	 * Static, so one value set through setLayout is shared by every instance and read in onCreate.
	 */
	public static VideoListConfig sharedLayout;
	/**
	 * Instance copy of sharedLayout; when it is null, onCreateView finishes the host.
	 */
	VideoListConfig layout;
	/**
	 * Host cast in onAttach; any host that is not a BaseAct fails with a ClassCastException.
	 */
	BaseAct activity;
	/**
	 * Rows in adapter order; click positions index into this list.
	 */
	ArrayList<Video> videos;
	VideoDownloadAdapter adapter;
	RecyclerView recyclerView;
	 /**
	  * Kept so the progress and status callbacks can find which positions are on screen.
	  */
	 private LinearLayoutManager layoutManager;
	/**
	 * Set by hasLocalFile and onPlayClicked for the current play request; they are read right
	 * after being set.
	 */
	String localPath=null;
	String currentUrl=null;

	public VideoListFragment() {

	}

	/**
	 * Must run before a new instance reaches onCreate, where the value is copied.
	 */
	public static void setLayout(VideoListConfig layout){
		sharedLayout = layout;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(BaseAct) activity;
		this.activity.setDownloadListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		connectionHelper=new AppHelper(activity);

		if(sharedLayout!=null){
			layout = sharedLayout;
		}

		if(layout==null){
			layout = sharedLayout;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// The view is inflated without being attached to parent; the container adds it.
		if(layout!=null){
			View rootView = inflater.inflate(layout.layoutId, parent, false);

			Bundle mBundle=getArguments();
			// The list comes only from the arguments bundle under this key, the same key used for
			// the viewer intent below. Without it the list stays null and the list shows no rows.
			if(mBundle!=null&&mBundle.containsKey("com.brabelor.musiclib.VIDEO_LIST")){
				videos=getArguments().getParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST");
			}
			Logger.log(LOG_TAG,"getArguments alAudio = "+(videos!=null?videos.size():0));
			setupRecycler(rootView);
			return  rootView;
		}else{
			// Layout was lost (e.g. process restart): ask the app to restart
			Intent intent = new Intent(getActivity().getApplicationContext().getPackageName()+".RESTART_APP");
			activity.sendBroadcast(intent);
			activity.cancelNotification();
			activity.setResult(5);
			activity.finish();
			// No recycler or adapter is set up on this path, so onResume skips its refresh.
			return super.onCreateView(inflater, parent, savedInstanceState);
		}


	}

	/**
	 * Sets up a vertical linear list on the view found by layout.recyclerViewId, with a
	 * VideoDownloadAdapter that gets the host's download manager and this fragment as both
	 * row-action and selection listener.
	 */
	private void setupRecycler(View rootView) {
		recyclerView=(RecyclerView) rootView.findViewById(layout.recyclerViewId);
		layoutManager=new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new VideoDownloadAdapter(getActivity(),layout, videos,activity.downloadManager,this,this);
		recyclerView.setAdapter(adapter);
		// An empty list shows the no-data toast; a null list does not.
		if(videos!=null&&videos.size()<=0){
			connectionHelper.showToast(AppConstants.dataNotAvailableMessage);
		}
	}

	@Override
	public void onProgress(String url, int progress) {

		Logger.log(LOG_TAG,"onItemDownloadProgressChanged url=" + url+"; iProgress="+progress);
		synchronized (url) {
			BaseAct.downloadProgress.put(url, progress);
			// Rebind only the visible row that shows this URL
			int i = layoutManager.findFirstVisibleItemPosition();
			for (; i <= layoutManager.findLastVisibleItemPosition(); i++) {
				if (i == RecyclerView.NO_POSITION || !url.equalsIgnoreCase(videos.get(i).getUrl())) {
					continue;
				}
			// Converts the adapter position to a child index: with rows 3 to 8 visible, position 5
			// is child 2.
			View view = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());
				if (view != null) {
					VideoDownloadAdapter.DownloadViewHolder viewHolder = (VideoDownloadAdapter.DownloadViewHolder) recyclerView.getChildViewHolder(view);
					adapter.bindViewHolder(viewHolder, i);
				}
				// Only the first visible row with this URL is rebound.
				break;
			}

		}
	}

	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String url,
			String filePath) {
		Logger.log(LOG_TAG,"onDownloadStatusChanged status="+status+"; Url="+url+"; filePath="+filePath);

		if (status==Downloader.DownloadStatus.COMPLETE) {
			BaseAct.downloadProgress.remove(url);
		}

		try {
			synchronized(url){
				for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
					if (i == RecyclerView.NO_POSITION)
						continue;
					if (url.equalsIgnoreCase(videos.get(i).getUrl())) {
						adapter.notifyItemChanged(i);

						break;
					}
				}
			}


		} catch (Exception e) {
			// If the scan throws, the whole list is refreshed instead.
			e.printStackTrace();

			Logger.log(LOG_TAG,"onDownloadStatusChanged IllegalStateException="+e.getMessage());
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onViewSelected(View view, int position) {

		onPlayClicked(position, videos.get(position).getUrl());

	}

	@Override
	public void onDownloadClicked(final int position, final String url) {
		activity.setDownloadListener(this);
		String title = videos.get(position).getTitle();
		AnalyticsTracker.getInstance(activity).sendEvent("Video Screen",
				"Video List Download Button Clicked",
				"Download Button Clicked - " + title,
				null
		);

		activity.startDownload(position,url);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyItemChanged(position);
			}
		}, 1000);
	}

	@Override
	public void onShareClicked(int position, String url) {
		activity.shareSongText(url);
	}

	@Override
	public void onPlayClicked(int position, String url) {

		currentUrl = videos.get(position).getUrl();
		Intent intent = new Intent(activity, VideoViewAct.class);
		if (hasLocalFile()) {
			intent.putExtra("videoUrl", localPath);
			intent.putExtra("isLocal", true);
		} else {
			if (connectionHelper.isNetworkAvailable()) {
				intent.putExtra("videoUrl", currentUrl);
				intent.putExtra("isLocal", false);
			} else {
				connectionHelper.showToast(AppConstants.noInternetMessage);
				return;
			}

		}
		// The position and the whole list travel with the intent under the same list key this
		// fragment reads from its arguments.
		intent.putExtra("position", position);
		intent.putParcelableArrayListExtra("com.brabelor.musiclib.VIDEO_LIST", videos);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		AnalyticsTracker.getInstance(activity).sendEvent("Videos Screen",
				"Videos List Item Clicked",
				"Videos List Item Clicked",
				null
		);

	}

	/**
	 * True only for a COMPLETE status whose file exists on disk; localPath keeps the manager's
	 * path either way, which onPlayClicked passes to the viewer.
	 */
	private boolean hasLocalFile() {
		localPath = activity.downloadManager.getFilePath(currentUrl);
		if (activity.downloadManager.getStatus(currentUrl) == DownloadManager.Status.COMPLETE) {
			localPath=activity.downloadManager.getFilePath(currentUrl);
			if (new File(localPath).exists()) {

				Logger.log("VideoListActivity","playing local video file = "+localPath);
				return true;
			}
		} else {
			if (localPath != null) {

				Logger.log("VideoListActivity","no local video file = "+localPath);
			} else {

				Logger.log("VideoListActivity","no download file = "+currentUrl);
			}
		}
		return  false;
	}
	@Override
	public void onCancelClicked(final int position, String url) {

		String title = videos.get(position).getTitle();
		Integer lastProgress = BaseAct.downloadProgress.remove(url);
		AnalyticsTracker.getInstance(activity).sendEvent("Video Screen",
				"Video List Cancel Clicked",
				"Video List Cancel Clicked - " + title,
				null
		);

		DownloadManager.Status dlStatus = activity.downloadManager.getStatus(url);
		activity.downloadManager.removeDownload(url);
		// For a queued, running or incomplete download, the toast and button reset may follow; any
		// other status only refreshes the row.
		if (dlStatus == DownloadManager.Status.IN_PROGRESS || dlStatus == DownloadManager.Status.IN_QUEUE
				|| dlStatus == DownloadManager.Status.INCOMPLETE) {
			if (lastProgress != null) {
				Toast t = Toast.makeText(activity, "Song download cancelled",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			// The host's download button is shown again only for a URL equal to BaseAct.songUrl,
			// ignoring case.
			if (url.equalsIgnoreCase(BaseAct.songUrl)) {
				activity.downloadButton.setVisibility(View.VISIBLE);
			}
		}
		// Rebinds the row now and again one second later.
		adapter.notifyItemChanged(position);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyItemChanged(position);
			}
		}, 1000);
	}

	@Override
	public void onRingtoneClicked(int position, String url) {}

	@Override
	public void onCallerTuneClicked(int position, String message) {}

	@Override
	public void onFavouriteClicked(int position, String message) {}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}
}
