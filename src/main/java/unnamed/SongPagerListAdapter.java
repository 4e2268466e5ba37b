/*
 * Adapts AudioCls songs to rows for a list inside SongListPagerAct, taking layout and view ids
 * from a PagerConfig. getView builds or recycles a SongPagerViewHolder, and bindView sets the
 * text, download controls from the static BaseActivity.downloadManager and
 * SongListPagerAct.downloadProgress, the playing-row colour and the favourite icon. Download,
 * cancel, play and remove clicks call the SongListListener from setListener, passing the row
 * position and the whole song list, while favourite toggles are handled here through
 * FavouritesDbHelper.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.SongListPagerAct;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

public class SongPagerListAdapter extends BaseAdapter { 
	/**
	 * Tag for the Logger.debug calls in getView.
	 */
	public  final String tag = "SongPagerListItemsAdapter";	
	ArrayList<AudioCls> songs;  
	SongListPagerAct activity;
	PagerConfig settings;
	LayoutInflater inflater;
	AppHelper networkHelper;	
	FavouritesDbHelper favouritesManager;
	/**
	 * Set through setPagerIndex and only written into getView's log line here.
	 */
	int pagerIndex;
	private SongListListener listener; 
	
	/**
	 * activity serves as the Context for the inflater, AppHelper, FavouritesDbHelper and every
	 * toast.
	 */
	public SongPagerListAdapter(SongListPagerAct activity, ArrayList<AudioCls> items, PagerConfig settings) {
		super();
		this.activity = activity;
		this.songs = items;
		this.settings = settings;
		this.inflater	 = (LayoutInflater) this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.networkHelper = new AppHelper(this.activity);
		this.favouritesManager = new FavouritesDbHelper(this.activity);
	}					

	/**
	 * No null check here, so a null list from the constructor throws.
	 */
	@Override
	public int getCount() { 
		return songs.size();
	}
	
	public void setPagerIndex(int index){
		this.pagerIndex = index;
	}

	@Override
	public Object getItem(int position) { 
		return this.songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.songs.get(position).getiId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		SongPagerViewHolder songViewHolder = null;
		Logger.debug(tag, "getView pager = "+pagerIndex+";  position = "+position);
		// Only the remove button depends on a show flag at lookup; the other views are always
		// looked up and bindView uses them without null checks, so the row layout is expected to
		// contain them.
		if(convertView == null) { 
			Logger.debug(tag, "getView with settag holder position = "+position);
			songViewHolder = new SongPagerViewHolder(); 
			view = this.inflater.inflate(settings.rowLayoutId, viewGroup, false);			
			songViewHolder.titleView = (TextView)view.findViewById(settings.titleViewId);
			songViewHolder.albumView = (TextView)view.findViewById(settings.subtitleViewId);			
			songViewHolder.progressBar = (ProgressBar)view.findViewById(settings.progressBarId);			
			songViewHolder.playButton = (ImageView)view.findViewById(settings.playButtonId);
			if(settings.showDeleteButton)
				songViewHolder.removeButton = (ImageView)view.findViewById(settings.deleteButtonId);			
			songViewHolder.favouriteButton = (ImageView)view.findViewById(settings.favouriteButtonId);			
			songViewHolder.downloadButton = (ImageView)view.findViewById(settings.downloadButtonId);
			songViewHolder.cancelButton = (ImageView)view.findViewById(settings.cancelButtonId);
			view.setTag(songViewHolder);		 
		} else { 
			Logger.debug(tag, "getView with gettag holder position = "+position);
			songViewHolder = (SongPagerViewHolder)convertView.getTag();
			view = convertView;
		}		
		// Set before binding; getHeight is 0 for a row not yet laid out, so fresh rows get a
		// minimum height of 0.
		songViewHolder.progressBar.setMinimumHeight(view.getHeight());
		// Binding is not wrapped in a try here, so an exception from bindView reaches the list.
		bindView(songViewHolder, position);		
		return view; 
	}
	
	public class SongPagerViewHolder {
		public TextView titleView;
		public TextView albumView;
		public ProgressBar progressBar;
		public ImageView playButton, removeButton;
		public ImageView downloadButton, cancelButton, favouriteButton;					
	};
	
	private void bindView(final SongPagerViewHolder holder, final int position) { 
		String strSLink = songs.get(position).getStrSLink();
		// The link is the key for both the status and SongListPagerAct.downloadProgress.
		Status status = BaseActivity.downloadManager.getStatus(strSLink); 
		holder.titleView.setText(songs.get(position).getStrTitle()); 
		String subTitle = "";
		if(settings.showAlbum){
			subTitle = songs.get(position).getStrAlbum();			
		}else{
			subTitle = songs.get(position).getStrArtist();			
		}		
		holder.albumView.setText(subTitle);
		if (subTitle != null && !subTitle.equalsIgnoreCase(""))			
			holder.albumView.setVisibility(View.VISIBLE);			
		else		
			holder.albumView.setVisibility(View.GONE);			
		boolean downloaded = status== Status.COMPLETE;
		
		// For a status other than COMPLETE, IN_PROGRESS or INCOMPLETE, the download button keeps
		// whatever visibility the recycled row had; progress and cancel are reset by the
		// downloadProgress block below.
		if(downloaded) { 
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);	
			holder.cancelButton.setVisibility(View.INVISIBLE);
			if(settings.showDeleteButton)
				holder.removeButton.setVisibility(View.VISIBLE);
		} else {				
			if(settings.showDeleteButton)
				holder.removeButton.setVisibility(View.INVISIBLE);
			if(status == Status.IN_PROGRESS) {
				holder.progressBar.setVisibility(View.VISIBLE); 
				holder.cancelButton.setVisibility(View.VISIBLE);
				holder.downloadButton.setVisibility(View.INVISIBLE);
			}  
			if(status == Status.INCOMPLETE) {				
				holder.cancelButton.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE); 
				holder.downloadButton.setVisibility(View.VISIBLE);	
			}
		} 	
		// Listeners are rebound on each bind, so the captured position and holder match this row;
		// download, cancel, play and remove all hand the listener the position with the full list
		// rather than a link.
		holder.downloadButton.setOnClickListener(new OnClickListener() {
			@Override	
			public void onClick(View downloadBtnView) { 
				// A false result from ensureAndroidFolder stops the click with a toast before the
				// limit or network is checked.
				if(!networkHelper.ensureAndroidFolder()) {
					Toast toast = Toast.makeText(activity, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}
				// The same cap as the song list. With maxDownloads 3 and three active downloads,
				// the tap only shows the toast.
				if(BaseActivity.downloadManager.getDownloaders().size()  < SongListAct.maxDownloads) { 
					if(networkHelper.isNetworkAvailable(activity)) {
						// Hidden before onSongsLoaded is called; with no network the no-internet
						// dialog is shown instead and the button stays visible.
						holder.downloadButton.setVisibility(View.INVISIBLE);
						listener.onSongsLoaded(position, songs);
					} else { 
						holder.downloadButton.setVisibility(View.VISIBLE);
						if (networkHelper != null) 
							networkHelper.showAlertDialog(AppConstants.noInternetMessage, activity);	
					} 
				} else {	
					Toast toast = Toast.makeText(activity, "We cannot add more than "+SongListAct.maxDownloads+" files for downloading.", Toast.LENGTH_SHORT);						
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					holder.downloadButton.setVisibility(View.VISIBLE);
				} 					
			}
		});
		holder.cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View cancelBtnView) {
				holder.cancelButton.setVisibility(View.INVISIBLE);				
				listener.onSongsMoved(position, songs);
			}
		});		
		// A map entry from 0 to 99 shows the bar at that value with cancel, so 75 gives progress
		// 75; 100, a negative value or no entry hides both. The download button is not changed in
		// this block.
		if(!downloaded) { 
			if(SongListPagerAct.downloadProgress.containsKey(strSLink)){ 
				int percentage = SongListPagerAct.downloadProgress.get(strSLink);
				if(percentage>=0 && percentage<100) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(percentage);					
					holder.cancelButton.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);	
					holder.cancelButton.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE); 
				holder.cancelButton.setVisibility(View.INVISIBLE);		    			
			}
		} 		
		// Highlight the title of the row that is currently playing
		holder.titleView.setTextColor(settings.textColor);
		// Besides the index and artist checks, the title must equal BaseActivity.currentSongTitle
		// ignoring case, so a row at the playing index with another title keeps textColor.
		if (BaseActivity.mediaPlayer != null) { 
			if(BaseActivity.mediaPlayer.isPlaying()) { 				
				if(BaseActivity.currentSongIndex==position  ) { 					
					if(BaseActivity.baseArtistId == BaseActivity.listArtistId && FavouriteListActivity.favouritesMode != 1)
						if(BaseActivity.currentSongTitle.equalsIgnoreCase(songs.get(position).getStrTitle()))
							holder.titleView.setTextColor(settings.playingTextColor);	
						else 
							holder.titleView.setTextColor(settings.textColor);
					else
						holder.titleView.setTextColor(settings.textColor);	
				} else {
					holder.titleView.setTextColor(settings.textColor);
				} 
			} 
			else if(BaseActivity.songPaused){
			} else {
			}
		}  
		
		if(settings.showFavouriteButton) {
			holder.favouriteButton.setVisibility(View.VISIBLE);
			// The icon shows whether getSongByLink finds this song's link.
			AudioCls cachedSong = favouritesManager.getSongByLink(songs.get(position).getStrSLink());
			if(cachedSong != null)
				holder.favouriteButton.setImageResource(settings.favouriteIconRes);
			else
				holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
			holder.favouriteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View favouriteButton) {
					// Re-reads the stored state at click time; no playlist refresh follows a
					// change here.
					AudioCls song = songs.get(position);
					AudioCls cachedSong = favouritesManager.getSongByLink(song.getStrSLink());
					if(cachedSong != null) {
						// On failure the icon keeps its state and a toast is shown.
						boolean result = favouritesManager.removeSong(song);
						if(result) {
							holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
							Toast toast = Toast.makeText(activity, "Song Removed from Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else {							
							Toast toast = Toast.makeText(activity, "Unable to remove Song from Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					else {
						boolean result = favouritesManager.saveSong(song);
						if(result) {
							Toast toast = Toast.makeText(activity, "Song Added to Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							holder.favouriteButton.setImageResource(settings.favouriteIconRes);
						}
						else {
							Toast toast = Toast.makeText(activity, "Unable to add Song to Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}						
				}
			});					
		}  
		
			// Play is wired on every row with no show flag; while mediaPlayer is not null, every
			// branch sets playIconRes.
			holder.playButton.setOnClickListener(new OnClickListener() {			 
				@Override
				public void onClick(View playBtnView) {	
					listener.onSongsAdded(position, songs);
				}
			});
			if(BaseActivity.mediaPlayer != null) {
				if(BaseActivity.mediaPlayer.isPlaying()) { 					
					if(strSLink.equalsIgnoreCase(BaseActivity.mediaPlayer.getCurrentLink())) 
						holder.playButton.setImageResource(settings.playIconRes);
					else 
						holder.playButton.setImageResource(settings.playIconRes);
				} else { 
					holder.playButton.setImageResource(settings.playIconRes);  
				}			 
			}  
			
		// Remove shows only for COMPLETE songs; its clicks go to onSongsRemoved.
		if(settings.showDeleteButton) { 
			if(downloaded)
				holder.removeButton.setVisibility(View.VISIBLE);
			else
				holder.removeButton.setVisibility(View.INVISIBLE);
			holder.removeButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View removeBtnView) { 
					listener.onSongsRemoved(position, songs);
				}
			});
		}		
	}

	/**
	 * Row clicks are enabled unless settings.itemClicksDisabled is set.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !this.settings.itemClicksDisabled  ;
	}
	
	/**
	 * Must be called before any button is tapped, since each click except favourite calls this
	 * listener.
	 */
	public void setListener(SongListListener listener){
		this.listener = listener;
	}
	
}
