/*
 * Adapts Video items to rows with a title, subtitle, thumbnail, download progress and a percent
 * label, using view ids from a VideoListConfig. getView builds or recycles a VideoViewHolder, then
 * bindView asks ImageLoader to show the thumbnail and sets the controls from the DownloadManager
 * status and the shared VideoListAct.downloadProgress map. Download and cancel clicks go to the
 * RowActionListener set with setListener, which must be set before either is tapped.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.VideoListAct;

import java.util.ArrayList;

/**
 * Binds Video rows with a thumbnail, download progress and percent text. Download and cancel
 * clicks go to a RowActionListener.
 */
public class VideoListAdapter extends BaseAdapter {
	ArrayList<Video> items; 
	AppHelper networkHelper;	
	/**
	 * Static, so it is shared by all instances and replaced by each constructor call.
	 */
	private static LayoutInflater inflater;	
	/**
	 * The last no-internet dialog, kept so the next one can dismiss it first and only one is open
	 * at a time from this adapter.
	 */
	AlertDialog dialog; 	
	/**
	 * Holds the holder from the most recent getView call; bindView works on the holder passed to
	 * it.
	 */
	VideoViewHolder holder;
	public ImageLoader imageLoader; 
	DownloadManager downloadManager; 
	RowActionListener listener;
	private Activity activity;
	private String labels[]; 
	VideoListConfig settings;
	
	public VideoListAdapter(Activity activity, ArrayList<Video> videos, VideoListConfig settings, DownloadManager downloadManager) {
		this.activity = activity;
		items = videos;
		this.settings = settings;
		networkHelper = new AppHelper(activity);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built with the application context rather than the activity.
		imageLoader=new ImageLoader(activity.getApplicationContext(), false); 
		this.downloadManager = downloadManager;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (items != null)
			return items.size();
		else 
			return 0;
	}

	@Override
	public Object getItem(int index) {
		// Delegates to getEntry, which returns the Video without a cast.
		return getEntry(index);
	}

	public Video getEntry(int index){
		return items.get(index);
	}
	
	@Override
	public long getItemId(int index) {
		return items.get(index).getId();
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup viewGroup) {
		View view = null; 
		// Inflate and cache every view id from VideoListConfig; unlike the song adapters, no
		// lookup depends on a show flag.
		if (convertView == null) {
			holder = new VideoViewHolder();			
			view = inflater.inflate(settings.rowLayoutId, viewGroup, false);						
			holder.titleView = (TextView)view.findViewById(settings.titleViewId);
			holder.subtitleView = (TextView)view.findViewById(settings.subtitleViewId);
			holder.percentView = (TextView)view.findViewById(settings.percentViewId);			
			holder.downloadButton  = (ImageView)view.findViewById(settings.startButtonId);
			holder.cancelButton  = (ImageView)view.findViewById(settings.cancelButtonId);			
			holder.thumbnailView = (ImageView)view.findViewById(settings.thumbnailId);			
			holder.containerView = (FrameLayout)view.findViewById(settings.thumbnailContainerId);
			holder.progressBar = (ProgressBar)view.findViewById(settings.progressBarId);  
			holder.completedIcon = (ImageView)view.findViewById(settings.completedIconId); 
			view.setTag(holder);
		} else {			
			holder = (VideoViewHolder)convertView.getTag();			
			view = convertView;
		}
		// Binding errors are printed and swallowed, and the row is returned as far as it was
		// bound.
		try {
			bindView(holder, index, view);
		} catch(Exception e) {
			e.printStackTrace();
		}			
		return view;
	}

	private void bindView(final VideoViewHolder holder, final int position, View view){
 
 		// The video URL keys both the download status and VideoListAct.downloadProgress.
 		String url = items.get(position).getUrl();

 		Status status = downloadManager.getStatus(url); 
		    holder.titleView.setText(items.get(position).getTitle()); 
		    if(settings.showDuration){
		    	holder.subtitleView.setText(items.get(position).getDuration());
		    }else{
		    	holder.subtitleView.setText(items.get(position).getDescription());	 
		    }
		    // Cleared on every bind so a recycled row never shows another video's percent; it is
		    // filled only from the progress map below.
		    holder.percentView.setText("");
			imageLoader.displayImage(items.get(position).getThumbnailUrl(), holder.thumbnailView);
			
			// Matches the bar's minimum height to the thumbnail container, which reports 0 until
			// it has been laid out.
			holder.progressBar.setMinimumHeight(holder.containerView.getHeight());	
			
			boolean downloaded = status == Status.COMPLETE; 
			
			// Status pass: COMPLETE shows the completed icon; IN_PROGRESS shows bar, percent and
			// cancel and hides download; any other status, INCOMPLETE included, hides those three
			// and shows download.
			if(downloaded) { 
				holder.completedIcon.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.INVISIBLE);
			} else { 
				holder.completedIcon.setVisibility(View.INVISIBLE);
				if(status == Status.IN_PROGRESS) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.percentView.setVisibility(View.VISIBLE);
					holder.cancelButton.setVisibility(View.VISIBLE);
					holder.downloadButton.setVisibility(View.INVISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);  
					holder.percentView.setVisibility(View.INVISIBLE); 
					holder.cancelButton.setVisibility(View.INVISIBLE);
					holder.downloadButton.setVisibility(View.VISIBLE);
				} 
				if(status == Status.INCOMPLETE) {
					holder.progressBar.setVisibility(View.INVISIBLE);  
					holder.percentView.setVisibility(View.INVISIBLE); 
					holder.cancelButton.setVisibility(View.INVISIBLE);
					holder.downloadButton.setVisibility(View.VISIBLE);
				} 
			}
			 
			holder.downloadButton.setOnClickListener(new OnClickListener() {
				@Override	
				public void onClick(View view) { 
					// Caps concurrent downloads at maxDownloads. A tap at the limit shows a long
					// toast and keeps the button visible.
					if(downloadManager.getDownloaders().size() < SongListAct.maxDownloads) {
						if(networkHelper.isNetworkAvailable(activity)) {
							holder.downloadButton.setVisibility(View.INVISIBLE);
							listener.onDownloadClicked(position, items.get(position).getUrl());
						} else {
							// With no network the button stays visible and any earlier dialog is
							// dismissed before a new one is shown and stored.
							holder.downloadButton.setVisibility(View.VISIBLE);
							if (dialog != null)
								dialog.dismiss();
							dialog = networkHelper.showAlertDialog(AppConstants.noInternetMessage, activity);
						} 
					} else {
						Toast toast = Toast.makeText(activity, "We can not add more than "+SongListAct.maxDownloads+" files for downloading.", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						holder.downloadButton.setVisibility(View.VISIBLE);
					} 					
				}
			});
			holder.cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Hides cancel at once and passes the video URL, the same key used for the
					// status lookup.
					holder.cancelButton.setVisibility(View.INVISIBLE);
					listener.onCancelClicked(position, items.get(position).getUrl());
				}
			});
			
			// For an unfinished video, a map entry from 0 to 99 shows the bar, percent label and
			// cancel, so 55 gives progress 55 and the text "55%"; 100, a negative value or no
			// entry hides all three. The download button keeps what the status pass set.
			if(!downloaded) { 
				if(VideoListAct.downloadProgress.containsKey(url)) { 
	    			int percentage = VideoListAct.downloadProgress.get(url);
	    			if(percentage>=0 && percentage<100) {
	    				holder.progressBar.setVisibility(View.VISIBLE);
	    				holder.progressBar.setProgress(percentage);	
	    				holder.percentView.setVisibility(View.VISIBLE);
	    				holder.percentView.setText(percentage+"%");
	    				holder.cancelButton.setVisibility(View.VISIBLE);
	    			} else {
	    				holder.progressBar.setVisibility(View.INVISIBLE);
	    				holder.percentView.setVisibility(View.INVISIBLE); 
	    				holder.cancelButton.setVisibility(View.INVISIBLE);
	    			}
	    		} else { 
	    			holder.progressBar.setVisibility(View.INVISIBLE);
	    			holder.percentView.setVisibility(View.INVISIBLE); 
	    			holder.cancelButton.setVisibility(View.INVISIBLE);		    			
	    		}
	    	} else { 
	    		// A completed video always has bar, percent and cancel hidden.
	    		holder.progressBar.setVisibility(View.INVISIBLE);
				holder.percentView.setVisibility(View.INVISIBLE); 
				holder.cancelButton.setVisibility(View.INVISIBLE);	
	    	}
	}	

	public void setListener(RowActionListener listener){
		this.listener = listener;
	}

	public class VideoViewHolder {
		ImageView thumbnailView;
		TextView titleView;
		TextView subtitleView;
		TextView percentView;
		ImageView downloadButton;
		ImageView cancelButton;
		FrameLayout containerView;
		ImageView completedIcon;
		ProgressBar progressBar;
	}

}
