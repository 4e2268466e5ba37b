/*
 * A page is inflated when the pager asks for it, given its slice of the list from getSongList, and
 * wrapped in a SongPagerListAdapter that receives the listener set through setListener. That
 * listener must be set before pages are created. listViews holds only the pages the pager
 * currently keeps, so getListView returns null for any other page.
 */
package com.brabelor.musiclib.helper;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.brabelor.musiclib.SongListPagerAct;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.PagerConfig;
import unnamed.SongListListener;
import unnamed.SongPagerListAdapter;

/**
 * Splits a song list into pages of config.itemsPerPage songs, each page with its own ListView.
 */
public class SongListPagerAdapter extends PagerAdapter {
	final String TAG = "SongListPagerAdapter";
	ArrayList<AudioCls> audioList;
	// The list view of each page, by page index
	SparseArray<ListView> listViews = new SparseArray<ListView>();
	PagerConfig config;
	SongListPagerAct context;
	private SongListListener listener;

	public SongListPagerAdapter(SongListPagerAct context, ArrayList<AudioCls> songList, PagerConfig config) {
		super();
		this.audioList = songList;
		this.context = context;
		this.config = config;
	}

	@Override
	public int getCount() {
		// Ceiling division: 25 songs at 10 per page gives 3 pages.
		return (audioList.size() + config.itemsPerPage - 1) / config.itemsPerPage;
	}

	/**
	 * Handed to each page's adapter when that page is created.
	 */
	public void setListener(SongListListener listener) {
		this.listener = listener;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		Logger.log(TAG, "pager instantiateItem position = " + position);
		View pageLayout = LayoutInflater.from(context).inflate(config.pageLayoutId, null);
		// Tags the page with its index.
		pageLayout.setTag(position);
		ListView listView = (ListView) pageLayout.findViewById(config.listViewId);
		SongPagerListAdapter adapter = new SongPagerListAdapter(context, getSongList(position), config);
		adapter.setPagerIndex(position);
		// The listener is read only here, so a later setListener does not reach pages that already
		// exist.
		adapter.setListener(listener);
		listView.setAdapter(adapter);
		listViews.put(position, listView);
		((ViewPager) collection).addView(pageLayout, 0);
		return pageLayout;
	}

	// Songs shown on the given page
	public ArrayList<AudioCls> getSongList(int position) {
		// At 10 per page, page 2 starts at index 20; with 25 songs the size bound stops it after
		// index 24, so that page holds 5 songs.
		int startIndex = position * config.itemsPerPage;
		ArrayList<AudioCls> subList = new ArrayList<AudioCls>();
		for (int i = startIndex; i < startIndex + config.itemsPerPage && i < audioList.size(); i++) {
			subList.add(audioList.get(i));
		}
		return subList;
	}

	public ListView getListView(int position) {
		return listViews.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		// Dropping the entry makes getListView return null for a destroyed page.
		listViews.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
