/*
 * Shows a two-column grid of videos read from the fragment arguments and passes cell taps and row
 * buttons to the hosting BaseAct. On attach it registers itself as the host's download listener.
 * onCreate copies the static layout stored by setLayout, and onCreateView finishes the host when
 * no layout was copied. A play request uses a completed download whose file exists, or else starts
 * a download when the network is up. Progress and status callbacks keep BaseAct.downloadProgress
 * current and refresh only the visible cell with the matching URL.
 */
package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.v2.BaseAct;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.DownloadListener;
import unnamed.VideoGridAdapter;
import unnamed.VideoListConfig;
import unnamed.Logger;
import unnamed.RowActionListener;
import unnamed.OnViewSelectedListener;
import unnamed.Video;

public class VideoGridFragment extends Fragment implements RowActionListener,DownloadListener,OnViewSelectedListener{


	/**
	 * Tag for this fragment's own log lines; hasLocalFile logs under a different tag.
	 */
	public static final String LOG_TAG="VideoListFragment";

	private AppHelper connectionHelper;
	/**
	 * Static, so one value set through setLayout is read by every instance in onCreate and
	 * outlives any single fragment.
	 */
	public static VideoListConfig sharedLayout;
	/**
	 * Per-instance copy of sharedLayout taken in onCreate; when it is null, onCreateView finishes
	 * the host instead of inflating.
	 */
	VideoListConfig layout;
	/**
	 * Host cast in onAttach; its download manager, startDownload and playVideo are used
	 * throughout, so a host of any other type fails with a ClassCastException.
	 */
	BaseAct activity;
	/**
	 * Filled from the arguments in onCreateView; the positions passed to the click callbacks index
	 * into this list.
	 */
	ArrayList<Video> videos;
	VideoGridAdapter adapter;
	RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	/**
	 * localPath and currentUrl hold state for one play request: onPlayClicked sets currentUrl,
	 * hasLocalFile derives localPath from it, and playVideo reads localPath.
	 */
	String localPath=null;
	String currentUrl=null;

	public VideoGridFragment() {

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


		// The arguments bundle must hold the list under this key, since its size is logged right
		// after reading it.
		if(layout!=null){
			View rootView = inflater.inflate(layout.layoutId, parent, false);

			Bundle mBundle=getArguments();
			if(mBundle.containsKey("com.brabelor.musiclib.VIDEO_LIST")){
				videos=getArguments().getParcelableArrayList("com.brabelor.musiclib.VIDEO_LIST");
			}
			Logger.log(LOG_TAG,"getArguments alAudio = "+videos.size());
			setupRecycler(rootView);
			return  rootView;
		}else{
			// Layout was lost (e.g. process restart): ask the app to restart
			Intent intent = new Intent(getActivity().getApplicationContext().getPackageName()+".RESTART_APP");
			activity.sendBroadcast(intent);
			activity.cancelNotification();
			activity.setResult(5);
			activity.finish();
			// No list is built on this path; the base Fragment's view is returned while the host
			// finishes.
			return super.onCreateView(inflater, parent, savedInstanceState);
		}
	}

	/**
	 * Sets up a vertical two-column grid on the view found by layout.recyclerViewId, and gives the
	 * adapter the list, the host's download manager and this fragment in both listener roles.
	 */
	private void setupRecycler(View rootView) {
		recyclerView = (RecyclerView) rootView.findViewById(layout.recyclerViewId);

		layoutManager=new GridLayoutManager(getActivity(),2);
		// Every cell takes one of the two spans, so cells pair up row by row: positions 0 and 1
		// share the first row, 2 and 3 the second.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new VideoGridAdapter(getActivity(),layout, videos,activity.downloadManager,this,this);
		recyclerView.setAdapter(adapter);
		// A list that is present but empty shows the no-data toast; a null list shows no toast.
		if(videos!=null&&videos.size()<=0){
			connectionHelper.showToast(AppConstants.dataNotAvailableMessage);
		}
	}

	/**
	 * Must be called before a new instance reaches onCreate, because the value is copied into the
	 * instance only there.
	 */
	public static void setLayout(VideoListConfig layout) {

		sharedLayout = layout;
	}

	@Override
	public void onViewSelected(View view, int position) {

		// A cell tap goes through the same play path as onPlayClicked, using that cell's own URL.
		onPlayClicked(position, videos.get(position).getUrl());
	}


	@Override
	public void onRingtoneClicked(int position, String url) {}

	@Override
	public void onDownloadClicked(final int position, final String url) {
		// Registers again so the host's callbacks reach this fragment even if another listener was
		// set after attach.
		activity.setDownloadListener(this);
		String title = videos.get(position).getTitle();
		AnalyticsTracker.getInstance(activity).sendEvent("Video Screen",
				"Video List Download Button Clicked",
				"Download Button Clicked - " + title,
				null
		);

		activity.startDownload(position,url);

		// The cell is rebound one second later on a Handler for the calling thread's looper, so it
		// shows whatever state the download manager reports by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyItemChanged(position);
			}
		}, 1000);
	}

	@Override
	public void onShareClicked(int position, String message) {}

	/**
	 * Sends one EasyTracker event; onPlayClicked is its only caller and puts the video title in
	 * the action.
	 */
	private void trackEvent(final String category, final String action,
							final String label, final Long value) {
		final EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		easyTracker.send(MapBuilder.createEvent(category, action, label, value)
				.build());
	}

	@Override
	public void onPlayClicked(int position, String url) {

		currentUrl = videos.get(position).getUrl();

		final String videoTitle = videos.get(position).getTitle();

		trackEvent("Video Clicked", "Video Clicked "+videoTitle, "Video clicked to Play", null);

		// A finished download whose file exists plays from disk, and the host gets the position
		// and whole list; otherwise a download starts when the network is up, and a no-internet
		// toast appears when it is not.
		if (hasLocalFile()) {
			activity.playVideo(localPath,true,position,videos);
		}else {
			if(connectionHelper.isNetworkAvailable()){
				onDownloadClicked(position, url);
			}else {
				connectionHelper.showToast(AppConstants.noInternetMessage);
			}
		}


		// Sent on every call, whichever branch ran above, including the no-network branch.
		AnalyticsTracker.getInstance(activity).sendEvent("Videos Screen",
				"Videos List Item Clicked",
				"Videos List Item Clicked",
				null
		);

	}

	/**
	 * Returns true only when the manager reports COMPLETE for currentUrl and the file at its
	 * recorded path exists; localPath is left holding the manager's path, which onPlayClicked then
	 * plays.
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
		// The toast and the button reset apply only to a queued, running or incomplete download;
		// for any other status the cell is only refreshed.
		if (dlStatus == DownloadManager.Status.IN_PROGRESS || dlStatus == DownloadManager.Status.IN_QUEUE
				|| dlStatus == DownloadManager.Status.INCOMPLETE) {
			if (lastProgress != null) {
				Toast t = Toast.makeText(activity, "Song download cancelled",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			// The host's download button is shown again only when the cancelled URL matches
			// BaseAct.songUrl, ignoring case.
			if (url.equalsIgnoreCase(BaseAct.songUrl)) {
				activity.downloadButton.setVisibility(View.VISIBLE);
			}
		}
		// Rebinds the cell now and again one second later, the same delay used after starting a
		// download.
		adapter.notifyItemChanged(position);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				adapter.notifyItemChanged(position);
			}
		}, 1000);
	}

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

				// getChildAt takes an index among attached children, so the position is made
				// relative to the first visible one: with positions 4 to 9 visible, position 6 is
				// child 2.
				View view = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());
				if (view != null) {
					VideoGridAdapter.GridViewHolder viewHolder = (VideoGridAdapter.GridViewHolder) recyclerView.getChildViewHolder(view);
					adapter.bindViewHolder(viewHolder, i);
				}
				// Stops at the first match, so a URL listed twice refreshes only its first visible
				// cell.
				break;
			}

		}

	}

	/**
	 * A COMPLETE status drops the URL's stored progress; then the first visible cell whose URL
	 * matches, ignoring case, is marked changed.
	 */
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
			// If the scan throws, the whole grid is refreshed instead.
			e.printStackTrace();

			Logger.log(LOG_TAG,"onDownloadStatusChanged IllegalStateException="+e.getMessage());
			adapter.notifyDataSetChanged();
		}

	}
}
