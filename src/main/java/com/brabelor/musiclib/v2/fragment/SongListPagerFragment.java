/*
 * Shows a song list split across ViewPager pages, each page holding a RecyclerView supplied by
 * SongRVListPagerAdapter, and turns row actions into playback, downloads, ringtones and dialogs
 * run through the hosting BaseAct. Layout and view ids come from a static ListStyle that must be
 * set with setSharedConfig before the fragment is created; without it the fragment broadcasts a
 * restart action and finishes the activity. The song list is static, read from the arguments on
 * first inflation and reused afterwards. Download progress and status callbacks refresh only the
 * rows visible on the selected page, and play changes move the highlighted row. Playback state is
 * shared through static fields of BaseAct that several methods overwrite in turn.
 */
package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.dm.DownloadManager;
import com.brabelor.dm.Downloader;
import com.brabelor.musiclib.FavouriteListActivity;
import com.brabelor.musiclib.SearchAct;
import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.musiclib.v2.adapter.SongRVListPagerAdapter;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.AppHelper;
import unnamed.DownloadListener;
import unnamed.SongHighlightListener;
import unnamed.ListStyle;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.SongDownloadAdapter;
import unnamed.SongListListener;

public class SongListPagerFragment extends Fragment implements
		ViewPager.OnPageChangeListener, SongHighlightListener, SongListListener, DownloadListener {

	public static final String LOG_TAG = "SongListPagerFragment";
	private BaseAct baseAct;
	private AppHelper appHelper;
	private TextView mPageIndicator;
	private ImageView mPrevButton;
	private ImageView mNextButton;
	/**
	 * Index of the page now shown; every RecyclerView lookup in this class goes through
	 * pagerAdapter.getRecyclerView(selectedPage), so it must match the ViewPager.
	 */
	public int selectedPage = 0;
	/**
	 * Static and shared by every instance; read by the adapter, the search button and onResume.
	 */
	public static ArrayList<AudioCls> songs = new ArrayList<AudioCls>();
	ListStyle config;
	static ListStyle sharedConfig;
	/**
	 * The inflated layout, handed back by every later onCreateView of this fragment. It must be
	 * detached from its old parent in onDestroyView before it can be returned again.
	 */
	View cachedView;
	ViewPager viewPager;
	/**
	 * Adapter position of the highlighted song on the selected page; static, so it outlives this
	 * instance.
	 */
	public static int currentPosition;
	SongRVListPagerAdapter pagerAdapter;

	/**
	 * Must be called before onCreate, which copies this value into config.
	 */
	public static void setSharedConfig(ListStyle config) {
		SongListPagerFragment.sharedConfig = config;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseAct, otherwise this cast throws ClassCastException.
		baseAct = (BaseAct) activity;
		baseAct.setDownloadListener(this);
		baseAct.setFragmentListener(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on onAttach having set baseAct, which runs before onCreate.
		appHelper = new AppHelper(baseAct);
		if (sharedConfig != null) {
			this.config = sharedConfig;
		}
		if (config == null) {
			config = sharedConfig;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		// A null config means no style was ever set.
		if (config != null) {
			if (cachedView == null) {
				cachedView = inflater.inflate(config.layoutId, container, false);

				// Songs are read from the arguments only when the layout is first inflated. A later
				// onCreateView of this fragment reuses the static list.
				if (getArguments().containsKey("com.brabelor.musiclib.SONG_LIST")) {
					songs = getArguments().getParcelableArrayList(
							"com.brabelor.musiclib.SONG_LIST");
				}
				initViews(cachedView);
			} else {
				initViews(cachedView);
			}
			return cachedView;
		} else {
			// The action name is the package name plus ".RESTART_APP"; the activity then returns
			// result code 5 and closes.
			Intent intent = new Intent(getActivity().getApplicationContext()
					.getPackageName() + ".RESTART_APP");
			baseAct.sendBroadcast(intent);
			baseAct.cancelNotification();
			baseAct.setResult(5);
			baseAct.finish();
			// The support Fragment default returns null, so the fragment is left without a view.
			return super.onCreateView(inflater, container, savedState);
		}
	}
	
	/**
	 * Runs on every onCreateView, so a new pager adapter is built each time, even when the cached
	 * layout is reused.
	 */
	private void initViews(View rootView) {
		// Each lookup uses an id from config; an id missing from the layout gives null and the
		// listener calls below would throw.
		viewPager = (ViewPager) rootView.findViewById(config.viewPagerId);
		pagerAdapter = new SongRVListPagerAdapter(baseAct, songs, config);
		pagerAdapter.setItemListener(this);
		viewPager.setAdapter(pagerAdapter);
		mPageIndicator = (TextView) rootView.findViewById(config.pageIndicatorId);
		mPrevButton = (ImageView) rootView.findViewById(config.prevButtonId);
		mNextButton = (ImageView) rootView.findViewById(config.nextButtonId);
		mPrevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The arrows hide at the ends in onPageSelected, so these steps stay within the
				// page range.
				viewPager.setCurrentItem(selectedPage - 1);
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(selectedPage + 1);
			}
		});
		viewPager.setOnPageChangeListener(this);
		// Called directly so the indicator and arrows are set for the first page right away.
		onPageSelected(0);
		if (config.searchEnabled) {
			// The search button lives in the activity layout, not in this fragment's view.
			baseAct.searchButton = (ImageView) baseAct.findViewById(config.searchButtonId);
			baseAct.searchButton.setVisibility(View.VISIBLE);
			baseAct.searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(baseAct, SearchAct.class);
					if (songs != null) {
						// large lists are handed over statically instead of through the intent
						if (songs.size() > 400) {
							SearchAct.songs = songs;
						} else {
							mIntent.putParcelableArrayListExtra(
									"com.brabelor.musiclib.SONG_LIST",
									songs);
						}
					}
					// Request code 1; the choice comes back through onActivityResult.
					startActivityForResult(mIntent, 1);
				}
			});
		}
		
		if (!appHelper.isNetworkAvailable()) {
			appHelper.showToast(AppConstants.noInternetMessage);
		}
	}
	
	@Override
	public void onDestroyView() {
		if (cachedView != null && cachedView.getParent() != null) {
			((ViewGroup) cachedView.getParent()).removeView(cachedView);
		}
		super.onDestroyView();
	}

	/**
	 * Any failure inside the try, including a null data intent, is only printed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (data.hasExtra("com.brabelor.musiclib.SONG_LIST")) {
				// The result code doubles as the index of the chosen song in the returned list.
				AudioCls song = (AudioCls) data.getParcelableArrayListExtra(
						"com.brabelor.musiclib.SONG_LIST")
						.get(resultCode);
				// Replaces the shared playlist with just the chosen song, so index 0 is the one to
				// play.
				BaseAct.playlist = new ArrayList<AudioCls>();
				BaseAct.playlist.add(song);
				BaseAct.songIndex = 0;
				BaseAct.songUrl = BaseAct.playlist.get(0).getStrSLink();
				BaseAct.songTitle = BaseAct.playlist.get(0).getStrTitle();
				if (BaseAct.mediaPlayer != null) {
					if (BaseAct.mediaPlayer.isPlaying()) {
						BaseAct.mediaPlayer.stop();
					}
					// Reset before the play click so the player can be prepared again for the new
					// URL.
					BaseAct.mediaPlayer.reset();
					baseAct.seekBar.setProgress(0);
					baseAct.seekBar.setSecondaryProgress(0);
				}
				BaseAct.songPlaying = false;
				BaseAct.songPaused = false;
				// Clearing both flags first makes the play button start the new song rather than
				// toggle the old one.
				baseAct.playPauseButton.performClick();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSongChanged(final int position) {
		// Acts only when the list shown is the one playing (see playFromList) and favourites mode
		// is not 1; otherwise the highlight is left alone.
		if (BaseAct.listArtistId == BaseAct.playingArtistId && FavouriteListActivity.favouritesMode != 1) {
			// Rebinds the old and the new row directly when they are on screen, so the highlight
			// moves at once; off-screen rows pick it up when bound.
			if (position != currentPosition) {
				View oldView = pagerAdapter.getRecyclerView(selectedPage).getLayoutManager().findViewByPosition(currentPosition);
				if (oldView != null) {
					SongDownloadAdapter.DownloadViewHolder oldViewHolder = (SongDownloadAdapter.DownloadViewHolder) pagerAdapter.getRecyclerView(selectedPage)
							.getChildViewHolder(oldView);
					((SongDownloadAdapter) pagerAdapter.getRecyclerView(selectedPage).getAdapter()).bindViewHolder(oldViewHolder, currentPosition);
				}
				View newView = pagerAdapter.getRecyclerView(selectedPage).getLayoutManager().findViewByPosition(position);
				if (newView != null) {
					SongDownloadAdapter.DownloadViewHolder newViewHolder = (SongDownloadAdapter.DownloadViewHolder) pagerAdapter.getRecyclerView(selectedPage)
							.getChildViewHolder(newView);
					((SongDownloadAdapter) pagerAdapter.getRecyclerView(selectedPage).getAdapter()).bindViewHolder(newViewHolder, position);
				}
			}
			// Updated before the full refresh so the adapter binds against the new position.
			currentPosition = position;
			pagerAdapter.getRecyclerView(selectedPage).getAdapter().notifyDataSetChanged();
			// Posted so the scroll runs after the refresh has been laid out.
			pagerAdapter.getRecyclerView(selectedPage).post(new Runnable() {
				@Override
				public void run() {
					pagerAdapter.getRecyclerView(selectedPage).getLayoutManager().smoothScrollToPosition(pagerAdapter.getRecyclerView(selectedPage), new RecyclerView.State(), position);
				}
			});
		}
	}

	@Override
	public void clearHighlight() {
		// Rebinds the row at currentPosition so it redraws without the highlight; an off-screen
		// row is marked changed instead.
		View oldView = pagerAdapter.getRecyclerView(selectedPage).getLayoutManager().findViewByPosition(currentPosition);
		if (oldView != null) {
			SongDownloadAdapter.DownloadViewHolder oldViewHolder = (SongDownloadAdapter.DownloadViewHolder) pagerAdapter.getRecyclerView(selectedPage)
					.getChildViewHolder(oldView);
			((SongDownloadAdapter) pagerAdapter.getRecyclerView(selectedPage).getAdapter()).bindViewHolder(oldViewHolder, currentPosition);
		} else {
			pagerAdapter.getRecyclerView(selectedPage).getAdapter().notifyItemChanged(currentPosition);
		
		}
	}
	
	/**
	 * DownloadListener interface implementation
	 */

	@Override
	public void onProgress(String url, int iProgress) {
		// Stores the progress, then redraws the first visible row whose link matches the URL,
		// ignoring case.
		Logger.log(LOG_TAG, "onItemDownloadProgressChanged url=" + url
				+ "; iProgress=" + iProgress);
		synchronized (url) {

			// The cast assumes the page's RecyclerView uses a LinearLayoutManager.
			LinearLayoutManager lm = (LinearLayoutManager) pagerAdapter.getRecyclerView(selectedPage).getLayoutManager();
			BaseAct.downloadProgress.put(url, iProgress);
			// An empty list gives -1 for both ends, so the loop runs once with i = -1 and the
			// NO_POSITION check skips it.
			for (int i = lm.findFirstVisibleItemPosition(); i <= lm
					.findLastVisibleItemPosition(); i++) {
				if (i != RecyclerView.NO_POSITION
						&& url.equalsIgnoreCase(pagerAdapter.getItemAudioList(selectedPage).get(i).getStrSLink())) {
					// Child views are indexed from the first visible row: with rows 10 to 15
					// visible, a match at 13 is child 3.
					View view = pagerAdapter.getRecyclerView(selectedPage).getChildAt(i
							- lm.findFirstVisibleItemPosition());
					if (view != null) {
						SongDownloadAdapter.DownloadViewHolder holder = (SongDownloadAdapter.DownloadViewHolder) pagerAdapter.getRecyclerView(selectedPage)
								.getChildViewHolder(view);
						((SongDownloadAdapter) pagerAdapter.getRecyclerView(selectedPage).getAdapter()).bindViewHolder(holder, i);
					} else {
						// Copied into a final local so the posted Runnable can use it.
						final int itemPosition = i;
						pagerAdapter.getRecyclerView(selectedPage).post(new Runnable() {
							@Override
							public void run() {
								pagerAdapter.getRecyclerView(selectedPage).getAdapter().notifyItemChanged(itemPosition);
							}
						});
					}
					// Only the first matching row is updated, even if the same link appears twice.
					break;
				}
			}
		}
	}

	@Override
	public void onDownloadStatus(Downloader.DownloadStatus status, String url, String filePath) {
		Logger.log(LOG_TAG, "onDownloadStatusChanged status=" + status
				+ "; Url=" + url + "; filePath=" + filePath);
		// COMPLETE drops the progress entry; COMPLETE and DOWNLOADING hide the player's download
		// button for the current song, and every other status shows it again.
		if (status == Downloader.DownloadStatus.COMPLETE) {
			BaseAct.downloadProgress.remove(url);
			if (url.equalsIgnoreCase(BaseAct.songUrl)) {
				baseAct.downloadButton.setVisibility(View.INVISIBLE);
			}
		} else if (status == Downloader.DownloadStatus.DOWNLOADING) {
			if (url.equalsIgnoreCase(BaseAct.songUrl)) {
				baseAct.downloadButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (url.equalsIgnoreCase(BaseAct.songUrl)) {
				baseAct.downloadButton.setVisibility(View.VISIBLE);
			}
		}

		// Taken before the try so the fallback below can still reach it.
		final RecyclerView rv = pagerAdapter.getRecyclerView(selectedPage);
		try {
			synchronized (url) {

				LinearLayoutManager lm = (LinearLayoutManager) rv
						.getLayoutManager();

				for (int i = lm.findFirstVisibleItemPosition(); i <= lm
						.findLastVisibleItemPosition(); i++) {
					// Same visible-row scan as onProgress, but marks the row changed instead of
					// rebinding it.
					if (i != RecyclerView.NO_POSITION && url.equalsIgnoreCase(pagerAdapter.getItemAudioList(selectedPage).get(i).getStrSLink())) {
							rv.getAdapter()
									.notifyItemChanged(i);
						break;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure in the scan falls back to a full refresh posted to the list.
			rv.post(new Runnable() {
				
				@Override
				public void run() {
					rv.getAdapter()
							.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * SongListListener interface implementation
	 */

	@Override
	public void onSongsLoaded(final int position, ArrayList<AudioCls> al) {
		// Registers again so progress for this download reaches this fragment.
		baseAct.setDownloadListener(this);
		String songName = al.get(position).getStrTitle();
		AnalyticsTracker.getInstance(baseAct).sendEvent(
				"Songs Pager Screen",
				"Item Download Button Clicked",
				"Item Download Button Clicked - " + songName, null);
		// Indexes al by position, so position must be valid in al or this throws before anything
		// starts.
		baseAct.startDownload(position, al.get(position).getStrSLink());
		pagerAdapter.getRecyclerView(selectedPage).getAdapter()
				.notifyItemChanged(position);
		// Handler() binds to the calling thread's looper; the second refresh one second later
		// picks up state the download has set by then.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pagerAdapter.getRecyclerView(selectedPage).getAdapter()
						.notifyItemChanged(position);
			}
		}, 1000);
	}

	/**
	 * Triggered by a row's play action.
	 */
	@Override
	public void onSongsAdded(int position, ArrayList<AudioCls> al) {
		// Registers again so the activity reports song changes to this fragment.
		baseAct.setFragmentListener(this);
		playFromList(position, al);
		String songTitle = al.get(position).getStrTitle();
		AnalyticsTracker.getInstance(baseAct).sendEvent("Songs Pager Screen",
				"Songs List Play Clicked",
				"Songs List Play Clicked" + songTitle, null);
	
	}
    
	private void playFromList(int position, ArrayList<AudioCls> al) {
		// Marks this fragment as the source of the current playback for the notification.
		BaseAct.notificationExtraKey = "SongListPagerFragment";
		// Marks this list as the playing one, which is what lets onSongChanged move the highlight.
		BaseAct.playingArtistId = BaseAct.listArtistId;
		BaseAct.playlist = al;
		FavouriteListActivity.favouritesMode = 0;
		BaseAct.playSongNumber = position;
		BaseAct.songIndex = position;
		BaseAct.songTitle = al.get(BaseAct.songIndex).getStrTitle();
		baseAct.songTitleView.setText(BaseAct.songTitle);
		BaseAct.songUrl = al.get(BaseAct.songIndex).getStrSLink();

		// Stops and resets any current player and zeroes the seek bar before the play click starts
		// the chosen song.
		if (BaseAct.mediaPlayer != null) {
			if (BaseAct.mediaPlayer.isPlaying()) {
				BaseAct.mediaPlayer.stop();
			}
			BaseAct.songPlaying = false;
			baseAct.songPrepared = false;
			BaseAct.mediaPlayer.reset();
			baseAct.seekBar.setProgress(0);
			baseAct.seekBar.setSecondaryProgress(0);
		}
		// The old notification is removed before playback starts again.
		baseAct.cancelNotification();
		baseAct.playPauseButton.performClick();
		
	}

	@Override
	public void onSongsRemoved(int position, ArrayList<AudioCls> al) {
		
		final String songUrl = al.get(position).getStrSLink();
		String filepath = baseAct.downloadManager.getFilePath(songUrl);
		String songName = al.get(position).getStrTitle();
		String songArtist = al.get(position).getStrArtist();
		baseAct.setRingtone(filepath, songName, songArtist);
		AnalyticsTracker.getInstance(baseAct).sendEvent("Songs Pager Screen",
				"Songs List Ringtone Clicked",
				"Songs List Ringtone Clicked - " + songName, null);
		
	}

	@Override
	public void onSongsMoved(int position, ArrayList<AudioCls> al) {
		String songName = al.get(position).getStrTitle();
		String songUrl = al.get(position).getStrSLink();
		// The progress entry is removed first; its last value decides whether the cancel toast is
		// shown.
		Integer lastProgress = BaseAct.downloadProgress
				.remove(songUrl);
		AnalyticsTracker.getInstance(baseAct).sendEvent("Songs Pager Screen",
				"Songs List Cancel Clicked",
				"Songs List Cancel Clicked - " + songName, null);

		// The status is read before cancelling, since cancelDownload may change it.
		DownloadManager.Status downloadStatus = baseAct.downloadManager.getStatus(songUrl);
		baseAct.downloadManager.cancelDownload(songUrl);
		// Only downloads that were running, queued or incomplete give feedback; a toast needs a
		// stored progress value.
		if (downloadStatus == DownloadManager.Status.IN_PROGRESS
				|| downloadStatus == DownloadManager.Status.IN_QUEUE
				|| downloadStatus == DownloadManager.Status.INCOMPLETE) {
			if (lastProgress != null) {
				Toast toast = Toast.makeText(baseAct,
						"Song download" + " cancelled", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			// The player's download button is shown again when the cancelled song is the one
			// loaded in the player.
			if (songUrl.equalsIgnoreCase(BaseAct.songUrl)) {
				baseAct.downloadButton
						.setVisibility(View.VISIBLE);
			}
		}
		pagerAdapter.getRecyclerView(selectedPage).getAdapter()
				.notifyItemChanged(position);
		final Handler handler = new Handler();
		// One second later the highlighted row is refreshed if BaseAct.isItemVisible reports it
		// not visible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayoutManager lm = (LinearLayoutManager)pagerAdapter.getRecyclerView(selectedPage).getLayoutManager();
				if(!baseAct.isItemVisible(lm, currentPosition)) {
					pagerAdapter.getRecyclerView(selectedPage).getAdapter().notifyItemChanged(currentPosition);
				}
			}
		}, 1000);
		
	}

	@Override
	public void onSongsCleared(int position, ArrayList<AudioCls> al) {
		
		ArrayList<MediaItem> callertunes = al.get(position)
				.getAlCallerTuneCls();
		if (callertunes != null) {
			if (callertunes.size() > 0) {
				FragmentManager fm = baseAct.getSupportFragmentManager();
				CallertuneDialogFragment clFragment = new CallertuneDialogFragment();
				// The dialog gets the title and the whole tune list through its arguments.
				Bundle args = new Bundle();
				args.putString("song_title", al.get(position).getStrTitle());
				args.putParcelableArrayList(
						"com.brabelor.musiclib.CALLER_TUNE", callertunes);
				clFragment.setArguments(args);
				clFragment.show(fm, "CallertuneDialogFragment");
			} else {
				Toast toast = Toast.makeText(baseAct,
						AppConstants.dataNotAvailableMessage,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(baseAct,
					AppConstants.dataNotAvailableMessage,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}

		String songTitle = al.get(position).getStrTitle();
		AnalyticsTracker.getInstance(baseAct).sendEvent("Songs Pager Screen",
				"Songs List Callertune Clicked",
				"Songs List Callertune Clicked - " + songTitle, null);
		
	}
	
	/**
	 * ViewPager.OnPageChangeListener interface implementation
	 */

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectedPage = position;
		// Pages are shown from 1: page 0 of 3 reads "1/3".
		mPageIndicator.setText((position + 1) + "/" + pagerAdapter.getCount());

		// With a single page both arrows end up hidden, as position 0 is also the last page.
		if (position == 0) {
			mPrevButton.setVisibility(View.INVISIBLE);
		} else {
			mPrevButton.setVisibility(View.VISIBLE);
		}

		if (position == pagerAdapter.getCount() - 1) {
			mNextButton.setVisibility(View.INVISIBLE);
		} else {
			mNextButton.setVisibility(View.VISIBLE);
		}
		AnalyticsTracker.getInstance(baseAct).sendEvent(
				"Songs Pager Screen",
				"Songs Pager Changed", "Songs Pager Changed", null);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onMessage(int what, String messages) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (viewPager != null) {
			pagerAdapter = new SongRVListPagerAdapter(baseAct, songs, config);
			pagerAdapter.setItemListener(this);
			viewPager.setAdapter(pagerAdapter);

			// Posted so the steps run after the new adapter is attached.
			viewPager.post(new Runnable() {

				@Override
				public void run() {
					// Each setCurrentItem changes selectedPage through onPageSelected.
					int savedPage = selectedPage;
					// Steps through each page up to the saved one: a saved page of 2 selects 0, 1,
					// then 2, with smooth scrolling.
					for (int i = 0; i <= savedPage; i++) {
						viewPager.setCurrentItem(i, true);
					}
				}
			});

		} else {
			// Without a pager only the old adapter, if any, is refreshed.
			if (pagerAdapter != null) {
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
