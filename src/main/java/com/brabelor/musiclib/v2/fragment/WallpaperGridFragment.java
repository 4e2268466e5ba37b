/*
 * Shows wallpapers from the fragment arguments in a two-column grid, with the hosting BaseAct
 * supplying the download manager and starting downloads. Like the video fragments, it registers
 * itself as the host's download listener on attach and needs the static layout from setLayout
 * before onCreate. A tap opens PhotoViewerAct only when the manager has a path for the wallpaper's
 * URL and that file exists. Progress and status callbacks update BaseAct.downloadProgress and
 * refresh the matching visible cell. The play, cancel, share, ringtone, caller tune and favourite
 * actions are empty.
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

import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.PhotoViewerAct;
import com.brabelor.musiclib.v2.BaseAct;

import java.io.File;
import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.CoverAdapter;
import unnamed.WallpaperGridConfig;
import unnamed.DownloadListener;
import unnamed.Logger;
import unnamed.RowActionListener;
import unnamed.OnViewSelectedListener;
import unnamed.Wallpaper;

public class WallpaperGridFragment extends Fragment implements RowActionListener,DownloadListener,OnViewSelectedListener{

	public static final String LOG_TAG="WallpaperListFragment";
	/**
	 * Filled from the arguments in onCreateView; tap and download positions index into it.
	 */
	ArrayList<Wallpaper> wallpapers;
	CoverAdapter adapter;
	private AppHelper connectionHelper;
	/**
	 * Static, so a value set once through setLayout applies to every instance that later runs
	 * onCreate.
	 */
	public static WallpaperGridConfig sharedLayout;
	/**
	 * Instance copy of sharedLayout; when it is null, onCreateView finishes the host.
	 */
	WallpaperGridConfig layout;
	/**
	 * Host cast in onAttach; supplies the download manager and startDownload.
	 */
	private BaseAct activity;
	private RecyclerView recyclerView;
	private GridLayoutManager layoutManager;
	
	
	public WallpaperGridFragment() {
		
	}

	/**
	 * Must be called before an instance reaches onCreate, where the value is copied.
	 */
	public static void setLayout(WallpaperGridConfig layout){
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

		if(layout!=null){
			View rootView = inflater.inflate(layout.layoutId, parent, false);

			Bundle mBundle=getArguments();
			// The list comes only from the arguments bundle under this key, the same key passed on
			// to the viewer. Without it the list stays null and the grid shows no cells.
			if(mBundle!=null&&mBundle.containsKey("com.brabelor.musiclib.WALLPAPER_LIST")){
				wallpapers=getArguments().getParcelableArrayList("com.brabelor.musiclib.WALLPAPER_LIST");
			}
			Logger.log(LOG_TAG,"getArguments alAudio = "+(wallpapers!=null?wallpapers.size():0));
			setupRecycler(rootView);
			return  rootView;
		}else{
			// Layout was lost (e.g. process restart): ask the app to restart
			Intent intent = new Intent(getActivity().getApplicationContext().getPackageName()+".RESTART_APP");
			activity.sendBroadcast(intent);
			activity.cancelNotification();
			activity.setResult(5);
			activity.finish();
			// Nothing is built on this path, so adapter stays null and onResume skips its refresh.
			return super.onCreateView(inflater, parent, savedInstanceState);
		}

	}

	/**
	 * The CoverAdapter takes the list before the layout, plus the host's download manager and this
	 * fragment as both listeners.
	 */
	private void setupRecycler(View rootView) {
		recyclerView=(RecyclerView) rootView.findViewById(layout.recyclerViewId);
		layoutManager = new GridLayoutManager(getActivity(), 2);
		layoutManager.setOrientation(GridLayoutManager.VERTICAL);
		// Each cell spans one of the two columns, so positions 0 and 1 fill the first row, 2 and 3
		// the second.
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 1;
			}
		});
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		
		adapter = new CoverAdapter(getActivity(), wallpapers, layout, activity.downloadManager,this,this);
		recyclerView.setAdapter(adapter);
		 // The no-data toast appears only for a present but empty list.
		 if(wallpapers!=null&&wallpapers.size()<=0){
	  	   connectionHelper.showToast(AppConstants.dataNotAvailableMessage);
	      }
	}

	
	@Override
	public void onProgress(String url, int iProgress) {
		
		Logger.log(LOG_TAG,"onItemDownloadProgressChanged url=" + url+"; iProgress="+iProgress);
		
		synchronized (url) {
			BaseAct.downloadProgress.put(url, iProgress);
			
			// Rebind only the visible row that shows this URL
			int i = layoutManager.findFirstVisibleItemPosition();
			for (; i <= layoutManager.findLastVisibleItemPosition(); i++) {
				if (i == RecyclerView.NO_POSITION || !url.equalsIgnoreCase(wallpapers.get(i).getUrl())) {
					continue;
				}
				
				// With cells 2 to 7 visible, position 4 maps to child index 2.
				View view = recyclerView.getChildAt(i - layoutManager.findFirstVisibleItemPosition());
				if (view != null) {
					CoverAdapter.CoverViewHolder viewHolder = (CoverAdapter.CoverViewHolder) recyclerView.getChildViewHolder(view);
					adapter.bindViewHolder(viewHolder, i);
				}
				
				break;
			}
			
		}
		
	}

	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String url,String filePath) {
		Logger.log(LOG_TAG,"onDownloadStatusChanged status="+status+"; Url="+url+"; filePath="+filePath);

		if (status==Downloader.DownloadStatus.COMPLETE) {
			BaseAct.downloadProgress.remove(url);
		}
		
		try {
			synchronized(url){
				for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
					if (i == RecyclerView.NO_POSITION)
						continue;
					if (url.equalsIgnoreCase(wallpapers.get(i).getUrl())) {
						
						adapter.notifyItemChanged(i);
						break;
					}
				}
				
			}
			
		} catch (Exception e) {
			// Unlike the video fragments, a failure here is only logged and the grid is not
			// refreshed as a whole.
			e.printStackTrace();
			
			Logger.log(LOG_TAG,"onDownloadStatusChanged IllegalStateException="+e.getMessage());
		}
	}

	@Override
	public void onViewSelected(View view, int position) {

		String url = wallpapers.get(position).getUrl();
		String path = activity.downloadManager.getFilePath(url);
		// A null path and a missing file both lead to the same centred toast.
		if (path != null) {
			if (new File(path).exists()) {

				AnalyticsTracker.getInstance(activity).sendEvent("Wallpapers Screen",
						"Wallpaper Grid Item Clicked",
						"Wallpaper Grid Item Clicked",
						null
				);
				Intent i = new Intent(activity, PhotoViewerAct.class);
				i.putExtra("position", position);
				i.putParcelableArrayListExtra("com.brabelor.musiclib.WALLPAPER_LIST",wallpapers);
				startActivity(i);
			} else {
				Toast t = Toast.makeText(activity,"Wallpaper is not downloaded",Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}

		} else {
			Toast t = Toast.makeText(activity, "Wallpaper is not downloaded",Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}

	@Override
	public void onDownloadClicked(final int position, String url) {

		activity.setDownloadListener(this);
		AnalyticsTracker.getInstance(activity).sendEvent("Wallpaper Screen",
				"Wallpaper Grid Download Button Clicked",
				"Download Button Clicked",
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
	public void onPlayClicked(int position, String message) {}

	@Override
	public void onRingtoneClicked(int position, String message) {}

	@Override
	public void onCancelClicked(int position, String message) {}

	@Override
	public void onCallerTuneClicked(int position, String message) {}

	@Override
	public void onFavouriteClicked(int position, String message) {}

	@Override
	public void onShareClicked(int position, String message) {}

	@Override
	public void onResume() {
		super.onResume();

		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

}
