/*
 * Adapts a list of AudioCls songs to list rows whose layout and view ids come from a
 * SongListConfig. getView inflates or recycles a row with its SongViewHolder, then bindView fills
 * the text and sets button visibility from the DownloadManager status and the shared
 * SongListAct.downloadProgress map. It also colours the playing row from static BaseActivity
 * player state and wires each button's clicks. Download, cancel, play and remove clicks go to the
 * RowActionListener from setListener, while favourite clicks are handled here through
 * FavouritesDbHelper and then ask the activity to refresh its favourites playlist.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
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

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.DownloadManager.Status;
import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SongListAct;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

/**
 * Binds AudioCls rows into the layout and view ids given by SongListConfig. Each button exists
 * only if its show flag is set, and its clicks are passed to the RowActionListener from
 * setListener.
 */
public class SongListActAdapter extends BaseAdapter{
	/**
	 * Tag passed to Logger.debug on each getView call.
	 */
	private final String logTag		  = "SongListAdapter";
	ArrayList<AudioCls> songs; 
	AppHelper networkHelper; 
	SongListConfig settings;
	Context context;
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call with one
	 * taken from that call's context.
	 */
	private static LayoutInflater inflater;	
	/**
	 * Applied to title and subtitle only while settings.useCustomTypeface is also true.
	 */
	private Typeface typeface;
	/**
	 * Receives download, cancel, play and remove clicks; null until setListener is called, so it
	 * must be set before any of those buttons is tapped.
	 */
	private RowActionListener listener;	  
	FavouritesDbHelper favouritesManager;
	ArrayList<AudioCls> pendingSongs;
	private DownloadManager downloadManager;   
	private SongListAct activity;	
	Typeface titleTypeface;
	Typeface subtitleTypeface;	 

	/**
	 * songs is stored by reference, so later changes to the caller's list are what getCount and
	 * getView read.
	 */
	public SongListActAdapter(ArrayList<AudioCls> songs, Context context, SongListConfig settings, DownloadManager downloadManager, SongListAct activity ) { 
		super();		
		this.context 	 = context;
		this.songs 		 = songs;
		this.settings    = settings;
		this.pendingSongs = new ArrayList<AudioCls>();
		this.inflater	 = (LayoutInflater)this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );	 
		this.downloadManager = downloadManager;
		networkHelper = new AppHelper(context);
		this.activity = activity;	
		this.favouritesManager = new FavouritesDbHelper(this.context);
	}

	/**
	 * Affects only rows bound after the call.
	 */
	public void setTypeface(Typeface typeface){
		this.typeface = typeface;
	}

	@Override
	public int getCount() {	 
		// A null list counts as empty, so isEmpty also reports true for it.
		if (songs != null) 
			return this.songs.size();
		else 
			return 0; 
	}

	@Override
	public Object getItem(int position) {		
		return this.songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the song's getiId value; hasStableIds returns false, so the list is told not to
		// rely on these ids across changes.
		return this.songs.get(position).getiId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		SongViewHolder songViewHolder = null;
		Logger.debug(logTag, "getView position = "+position);
		// With no recycled view, inflate a new row without attaching it to the parent and cache
		// its children in a holder stored as the view's tag; a recycled view brings its holder
		// back through getTag.
		if(convertView == null) {			
			songViewHolder = new SongViewHolder();			
			view = this.inflater.inflate(settings.rowLayoutId, viewGroup, false);	
			songViewHolder.titleView		= (TextView)view.findViewById(settings.titleViewId);
			songViewHolder.albumView 	= (TextView)view.findViewById(settings.subtitleViewId);			
			songViewHolder.progressBar 		= (ProgressBar)view.findViewById(settings.progressBarId);	
			// playButton, removeButton, favouriteButton and downloadButton are looked up only when
			// their show flag is set and stay null otherwise. bindView checks the same flags
			// before touching them.
			if(settings.showPlayButton)	 
				songViewHolder.playButton 		= (ImageView)view.findViewById(settings.playButtonId);	
			if(settings.showDeleteButton)	 
				songViewHolder.removeButton 	= (ImageView)view.findViewById(settings.deleteButtonId);  
			if(settings.showFavouriteButton)
				songViewHolder.favouriteButton = (ImageView)view.findViewById(settings.favouriteButtonId);
			if(settings.showDownloadButton){
				songViewHolder.downloadButton 	= (ImageView)view.findViewById(settings.downloadButtonId);	
				songViewHolder.cancelButton 		= (ImageView)view.findViewById(settings.cancelButtonId);	
			}	
			view.setTag(songViewHolder);
		} else {			
			songViewHolder = (SongViewHolder)convertView.getTag();
			view = convertView;
		}
		// An exception while binding is printed and swallowed, and the row is returned with
		// whatever was bound before the failure.
		try {
			bindView(songViewHolder, position, view);
		} catch(Exception e) {
			e.printStackTrace();
		}	
		return view;
	}		

	/**
	 * Caches a row's child views so a recycled row skips findViewById on rebinding.
	 */
	public class SongViewHolder { 
		public TextView titleView;
		public TextView albumView;
		public ProgressBar progressBar;
		public ImageView playButton, removeButton; 
		public ImageView downloadButton, cancelButton;	
		public ImageView favouriteButton;	
		public int index;
	};	

	/**
	 * Every visibility for the shown controls is set on each bind because the holder may come from
	 * a recycled row that showed another song's state.
	 */
	private void bindView(final SongViewHolder holder, final int position, View view) {  	
		String strSLink = songs.get(position).getStrSLink();
		// The song's link string is the key for both the DownloadManager status and
		// SongListAct.downloadProgress.
		Status status = downloadManager.getStatus(strSLink);
		boolean downloaded = status == Status.COMPLETE; 
		if(settings.useCustomTypeface && typeface!=null) {
			holder.titleView.setTypeface(typeface);
			holder.albumView.setTypeface(typeface);
		}
		holder.titleView.setText(songs.get(position).getStrTitle()); 		
		String subTitle = "";		
		if(settings.showAlbum){
			subTitle = songs.get(position).getStrAlbum()	;			
		}else{
			subTitle = songs.get(position).getStrArtist();			
		}				
		holder.albumView.setText(subTitle);
		// A null or empty subtitle, from whichever getter was chosen, collapses the view with GONE
		// so it takes no space.
		if (subTitle != null && !subTitle.equalsIgnoreCase(""))
			holder.albumView.setVisibility(View.VISIBLE);		
		else		
			holder.albumView.setVisibility(View.GONE);		
		// Reset to the normal colour first; the playing-row check further down only overrides it
		// while the player is playing.
		holder.titleView.setTextColor(settings.textColor);		
		// getHeight is 0 for a row that has not been laid out yet, so only recycled rows pass a
		// real height here.
		holder.progressBar.setMinimumHeight(view.getHeight());	
						
		// First pass from the status alone: the play button shows in each case, and the progress
		// bar and cancel button show only for IN_PROGRESS. The downloadProgress block below can
		// override this.
		if(downloaded) {
			if(settings.showPlayButton)
				holder.playButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);	
			if(settings.showDownloadButton)
				holder.cancelButton.setVisibility(View.INVISIBLE); 
		} else {			
			if(settings.showPlayButton)  
				holder.playButton.setVisibility(View.VISIBLE);	
			if(status == Status.IN_PROGRESS) {
				holder.progressBar.setVisibility(View.VISIBLE); 
				if(settings.showDownloadButton)
					holder.cancelButton.setVisibility(View.VISIBLE);
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE); 
				if(settings.showDownloadButton)
					holder.cancelButton.setVisibility(View.INVISIBLE);
			}  			
			if(status == Status.INCOMPLETE) {
				if(settings.showDownloadButton)
					holder.cancelButton.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			} 
		} 
		// The download button shows unless the song is COMPLETE; the INCOMPLETE check repeats
		// VISIBLE, since an INCOMPLETE song is already not COMPLETE.
		if(settings.showDownloadButton) { 
			if(downloaded)
				holder.downloadButton.setVisibility(View.INVISIBLE);
			else 
				holder.downloadButton.setVisibility(View.VISIBLE);	
			if(status == Status.INCOMPLETE)			
				holder.downloadButton.setVisibility(View.VISIBLE); 
			
			// Listeners are replaced on every bind, so the captured position and holder match the
			// song currently shown in this row.
			holder.downloadButton.setOnClickListener(new OnClickListener() {
				@Override	
				public void onClick(View downloadBtnView) { 
					// A false result from ensureAndroidFolder ends the click with a toast before
					// the limit or network is checked.
					if(!networkHelper.ensureAndroidFolder()) {
						Toast toast = Toast.makeText(context, AppConstants.sdCardNotMountedMessage, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}					
					// Caps concurrent downloads. With maxDownloads 3 and three active downloads,
					// a fourth tap shows the toast and leaves the button visible.
					if(downloadManager.getDownloaders().size()  < SongListAct.maxDownloads) { 
						if(networkHelper.isNetworkAvailable(context)) {
							// Hidden before the listener is told, so this row has no download
							// button until it is bound again or a failed check makes it visible.
							holder.downloadButton.setVisibility(View.INVISIBLE);
							listener.onDownloadClicked(position, songs.get(position).getStrSLink());
						} else { 
							holder.downloadButton.setVisibility(View.VISIBLE);
							if (networkHelper != null) 
								networkHelper.showAlertDialog(AppConstants.noInternetMessage, activity);	
						} 
					} else {	
						Toast toast = Toast.makeText(context, "We cannot add more than "+SongListAct.maxDownloads+" files for downloading.", Toast.LENGTH_SHORT);						
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						holder.downloadButton.setVisibility(View.VISIBLE);
					} 					
				}
			});
			holder.cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View cancelBtnView) {
					// Hides cancel at once; the listener gets the same link string used for the
					// status lookup.
					holder.cancelButton.setVisibility(View.INVISIBLE);
					listener.onCancelClicked(position, songs.get(position).getStrSLink());
				}
			}); 
		} 
		// The progress map overrides the status pass. Example: status INCOMPLETE with 40 stored
		// shows the bar at 40 with cancel and hides download; a stored 100 or a negative value
		// hides bar, cancel and download; no entry hides bar and cancel even when the status is
		// IN_PROGRESS.
		if(!downloaded) { 
			if(SongListAct.downloadProgress.containsKey(strSLink)){ 
				int percentage = SongListAct.downloadProgress.get(strSLink);
				if(percentage>=0 && percentage<100) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(percentage);	
					if(settings.showDownloadButton)
						holder.cancelButton.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.INVISIBLE);	
					if(settings.showDownloadButton)
						holder.cancelButton.setVisibility(View.INVISIBLE);
				} 
				if(settings.showDownloadButton)
					holder.downloadButton.setVisibility(View.INVISIBLE); 
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE); 
				if(settings.showDownloadButton)
					holder.cancelButton.setVisibility(View.INVISIBLE);		    			
			}
		} 		
		// Highlight the title of the row that is currently playing
		if (BaseActivity.mediaPlayer != null) { 
			if(BaseActivity.mediaPlayer.isPlaying()) { 				
				if(BaseActivity.currentSongIndex==position) {					
					// Highlighted only when the player is playing, this is the current index,
					// baseArtistId equals listArtistId and favouritesMode is not 1; any other case
					// leaves textColor.
					if(BaseActivity.baseArtistId == BaseActivity.listArtistId && FavouriteListActivity.favouritesMode != 1)
						holder.titleView.setTextColor(settings.playingTextColor);	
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
		
		// The icon shows whether getSongByLink finds this song's link, looked up again on every
		// bind.
		if(settings.showFavouriteButton) {
			holder.favouriteButton.setVisibility(View.VISIBLE);
			AudioCls cachedSong = favouritesManager.getSongByLink(songs.get(position).getStrSLink());
			if(cachedSong != null)
				holder.favouriteButton.setImageResource(settings.favouriteIconRes);
			else
				holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
			holder.favouriteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View favouriteButton) {
					// Re-reads the stored state at click time, so the toggle follows the database
					// rather than the icon set at bind time.
					AudioCls song = songs.get(position);
					AudioCls cachedSong = favouritesManager.getSongByLink(song.getStrSLink());
					if(cachedSong != null) {
						// On failure the icon keeps its state and only a toast is shown.
						boolean result = favouritesManager.removeSong(song);
						if(result) {
							holder.favouriteButton.setImageResource(settings.notFavouriteIconRes);
							Toast toast = Toast.makeText(context, "Song Removed from Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							// The favourites playlist is refreshed only after a successful change.
							activity.refreshFavouritesPlaylist();									
						}
						else {							
							Toast toast = Toast.makeText(context, "Unable to remove Song from Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					else {
						boolean result = favouritesManager.saveSong(song);
						if(result) {
							Toast toast = Toast.makeText(context, "Song Added to Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							holder.favouriteButton.setImageResource(settings.favouriteIconRes);
							activity.refreshFavouritesPlaylist();
						}
						else {
							Toast toast = Toast.makeText(context, "Unable to add Song to Favourites", Toast.LENGTH_SHORT);						
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}						
				}
			});					
		}  
		
		// Play clicks pass the link captured at bind time; while mediaPlayer is not null, every
		// branch sets playIconRes.
		if(settings.showPlayButton) { 
			holder.playButton.setOnClickListener(new OnClickListener() {			 
				@Override
				public void onClick(View playBtnView) {				 
					listener.onPlayClicked(position,strSLink); 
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
		}
		// Remove shows only for COMPLETE songs; its clicks go to onRingtoneClicked with the link.
		if(settings.showDeleteButton) { 
			if(downloaded)
				holder.removeButton.setVisibility(View.VISIBLE);
			else
				holder.removeButton.setVisibility(View.INVISIBLE);
			holder.removeButton.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View removeBtnView) { 
					listener.onRingtoneClicked(position, strSLink); 
				}
			});
		}		
	}	

	public void setListener(RowActionListener listener){
		this.listener = listener;
	}

	/**
	 * Row clicks are enabled only when the play button is hidden; with showPlayButton set, only
	 * the row's buttons respond.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !this.settings.showPlayButton  ;
	}

	@Override
	public boolean areAllItemsEnabled() { 
		return true;
	}

	@Override
	public int getItemViewType(int index) { 
		return 0;
	}

	/**
	 * One view type, so any recycled row can be rebound for any position.
	 */
	@Override
	public int getViewTypeCount() { 
		return 1;
	}

	@Override
	public boolean hasStableIds() { 
		return false;
	}

	@Override
	public boolean isEmpty() { 
		return getCount() == 0;
	}

}
