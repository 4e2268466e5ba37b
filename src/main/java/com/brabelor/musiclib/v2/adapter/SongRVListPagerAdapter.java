/*
 * Splits a song list into pages of config.itemsPerPage songs and gives each ViewPager page a
 * vertical RecyclerView backed by a SongDownloadAdapter. getCount rounds the page count up, and
 * getItemAudioList cuts out one page's slice. instantiateItem inflates the page, connects the
 * adapter and listener, and records the page's RecyclerView so getRecyclerView can return it
 * later. Call setItemListener before pages are built, because each adapter gets the listener only
 * when its page is instantiated.
 */
package com.brabelor.musiclib.v2.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.brabelor.musiclib.template.AudioCls;
import com.brabelor.musiclib.v2.BaseAct;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.ListStyle;
import unnamed.SongDownloadAdapter;
import unnamed.SongListListener;

public class SongRVListPagerAdapter extends PagerAdapter {
	final String TAG = "SongRVListPagerAdapter";
	ArrayList<AudioCls> audioList;
	ArrayList<RecyclerView> recyclerViews = new ArrayList<RecyclerView>();
	ListStyle config;
	BaseAct context;

	public SongRVListPagerAdapter(BaseAct context, ArrayList<AudioCls> songList,ListStyle config) {
		super();
		this.audioList = songList;
		this.context = context;
		this.config = config;
		// The capacity hint does not change the size. Slots are filled later in instantiateItem.
		recyclerViews = new ArrayList<RecyclerView>(getCount());
	}

	@Override
	public int getCount() {
		// Page count rounded up: 25 songs at 10 per page gives 2 full pages plus 1 for the
		// remaining 5, so 3; 20 songs gives exactly 2; an empty list gives 0. An itemsPerPage of 0
		// throws ArithmeticException.
		if (audioList.size() % config.itemsPerPage == 0) {
			return audioList.size() / config.itemsPerPage;
		} else {
			return (audioList.size() / config.itemsPerPage) + 1;
		}
	}

	private SongListListener itemListener;

	public void setItemListener(SongListListener songListListener) {
		this.itemListener = songListListener;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Logger.log(TAG, "pager instantiateItem position = " + position);
		View pageLayout = null;
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(BaseAct.LAYOUT_INFLATER_SERVICE);
			pageLayout = layoutInflater.inflate(config.pageLayoutId, null);
			pageLayout.setTag(position);
			RecyclerView mRecyclerView = (RecyclerView) pageLayout
					.findViewById(config.recyclerViewId);

			SongDownloadAdapter adapter = new SongDownloadAdapter(context,
					getItemAudioList(position),config);
			adapter.setListener(itemListener);
			adapter.setHighlightPosition(position);
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(layoutManager);
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setAdapter(adapter);
			// Pads the list with nulls so set() works when pages are created out of order. If page
			// 2 is built first, slots 0 and 1 stay null until their pages are created.
			while (recyclerViews.size() <= position) {
				recyclerViews.add(null);
			}
			recyclerViews.set(position, mRecyclerView);
			((ViewPager) collection).addView(pageLayout, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageLayout;
	}

	// Songs shown on the given page
	public ArrayList<AudioCls> getItemAudioList(int position) {
		// Page 2 at 10 per page covers indexes 20 to 29. The size check cuts the slice short, so
		// the last page may hold fewer songs.
		int startIndex = position * config.itemsPerPage;
		ArrayList<AudioCls> subList = new ArrayList<AudioCls>();
		for (int i = startIndex; (i < (config.itemsPerPage + startIndex))
				&& (i < audioList.size()); i++) {
			subList.add(audioList.get(i));
			Logger.log(TAG, "getItemAudioList added item = " + i);
		}
		return subList;
	}

	public RecyclerView getRecyclerView(int position) {
		// Returns null for a padded slot and throws IndexOutOfBoundsException past the highest
		// page instantiated so far.
		return recyclerViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough here.
		return view == object;
	}
}
