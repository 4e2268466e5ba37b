package com.brabelor.musiclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brabelor.musiclib.template.AudioCls;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.SearchSettings;

/**
 * This class represents the activity class for Search. This activity provides the functionality 
 * to search within the songs.
 */
public class SearchAct extends Activity
{
	/**
	 * This variable holds the configuration object which will be applied to current screen.
	 */
	SearchSettings config;
	
	/**
	 * This variable stores pending configuration which will be applied to config.
	 */
	public static SearchSettings pendingConfig;
	
	/**
	 * This ArrayList holds all the search results. 
	 */
	private ArrayList<AudioCls> results = new ArrayList<AudioCls>();
	
	/**
	 * This ArrayList stores all the songs which needs to be filtered, when searching. 
	 */
	public static ArrayList<AudioCls> songs = new ArrayList<AudioCls>();
	
	/**
	 * This variable represents the EditText which we used to take input of search.
	 */
	EditText searchInput;
	
	/**
	 * This variable represents the ImageView which is used in the form of search button.
	 */
	ImageView searchButton;
	
	/**
	 * This variable represents ListView. It shows all the search matches in this list. 
	 */
	ListView resultsList;

	/**
	 * This variable represents adapter which binds search results with {@link #resultsList}.
	 */
	ResultAdapter adapter;

	/**
	 * This variable represents AppHelper and it contains helper methods for current process.
	 */
	AppHelper helper;

	/**
	 * This variable stores the query which user wants to search for.
	 */
	public String query;
	
	/**
	 * This variable represents {@link InputMethodManager}. It will be used to process the keyboard input.
	 */
	InputMethodManager inputManager;
	
    /**
     * This variable represents AdView at the bottom of the screen
     */
    private AdView adView;

	/**
	 * This method prepares current screen for use. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		helper = new AppHelper(this);

		// If pending configuration is available, apply it to current configuration.
		if (pendingConfig != null || config == null)
		{
			// config starts null on a new instance, so this always runs and config ends up equal
			// to pendingConfig, null included; null closes the screen below.
			config = pendingConfig;
		}
		
		if (config != null) 
		{
			setContentView(config.layoutId);
			
			// Get the intent which started this activity to collect song list and other passed in parameters.
			Intent intent = getIntent();
			if (intent.hasExtra("com.brabelor.musiclib.SONG_LIST")) 
			{
				// A list in the intent replaces the static songs; without the extra, the list left
				// by an earlier search screen is reused. A null or empty list closes the screen.
				songs = intent.getExtras().getParcelableArrayList("com.brabelor.musiclib.SONG_LIST");
				if (songs != null) {
					if (songs.size() > 0) {
						setupViews();
					}
					else {
						finish();
					}
				}
				else {
					finish();
				}
			}
			else
			{
				if (songs != null)
				{
					if (songs.size() > 0)
					{
						setupViews();
					}
					else {
						finish();
					}
				}
				else {
					finish();
				}
			}
		}
		else 
		{
			finish();
		}
	}

	/**
	 * This method sets up all the views, variables and start next process.
	 */
	private void setupViews() 
	{
		searchInput = (EditText) findViewById(config.searchInputId);
		searchButton = (ImageView) findViewById(config.searchButtonId);
		resultsList = (ListView) findViewById(config.resultsListId);
		
		adView = (AdView) findViewById(config.adViewId);
		
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Set ClickListener for search button.
		searchButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) {
				query = searchInput.getText().toString();

				// Start filtering search results.
				filterSongs();
				
				inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			}
		});
		
		// Refresh adapter for list of search results.
		refreshAdapter();

		// Register a listener for item click event.
		resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("com.brabelor.musiclib.SONG_LIST", results);
				// The result code is the tapped row and the full results list goes back with it,
				// so the caller picks the song by index. Row 0 yields 0, the value of
				// RESULT_CANCELED.
				setResult(position, intent);
				finish();
			}
		});
		
		loadAd();
	}

	/**
	 * This method initializes and sends request to {@link #adView}.
	 */
	private void loadAd() 
	{
		try 
		{
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB") // Nexus 7
					.build();

			// A missing ad view or a failed request is printed and ignored; the search list works
			// without it.
			adView.loadAd(adRequest);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This method starts the SearchTask to filter songs in global songs array {@link #songs}.
	 */
	private void startSearchTask() 
	{
		new SearchTask().execute();
	}
	
	/**
	 * This method matches each song title from the global {@link #songs} array and populates {@link #results} ArrayList accordingly.
	 */
	private void filterSongs()
	{
		// This runs on the UI thread, so the dialog is shown and dismissed within this one call.
		helper.showProgressDialog(this);
		results.clear();
		
		// Compare and filter the search results.
		for (AudioCls cls : songs) 
		{
			// Match ignores case and may sit anywhere in the title: query "LOVE" matches "Lovely".
			// An empty query matches every song, since any string contains "".
			if (cls.getStrTitle().toLowerCase().contains(query.toLowerCase())) 
			{
				results.add(cls);
			}
		}
		
		helper.dismissProgressDialog();

		// Show toast to display total number of results.
		Toast toast = Toast.makeText(this, results.size() + " search results", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		refreshAdapter();
	}
	
	/**
	 * This method refreshes adapter for results list.
	 */
	public void refreshAdapter() 
	{
		// Create and set the adapter to {@link #resultsList}.
		adapter = new ResultAdapter(results);
		// A new adapter is set each time, but each one holds the same results list object.
		resultsList.setAdapter(adapter);
	}

	/**
	 * This adapter shows the search results with the matched part of each title highlighted.
	 */
	class ResultAdapter extends BaseAdapter 
	{
		ArrayList<AudioCls> items = new ArrayList<AudioCls>();
		private LayoutInflater inflater;
		
		public ResultAdapter(ArrayList<AudioCls> items) 
		{
			inflater = (LayoutInflater) SearchAct.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		@Override
		public int getCount() 
		{
			if (items.size() > 0) 
			{
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) 
		{
			if (items.size() > 0) 
			{
				return items.get(position);
			}
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			if (items.size() > 0) 
			{
				return items.get(position).getiId();
			}
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View view;
			if (convertView == null)
			{
				holder = new ViewHolder();
				// Rows use config.itemLayoutId and keep their holder in the tag so recycled rows
				// skip the lookup.
				view = inflater.inflate(config.itemLayoutId, parent, false);

				holder.titleView = (TextView) view.findViewById(config.itemTitleId);

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			String songTitle = items.get(position).getStrTitle();
			int i = 0;
			if (songTitle.toLowerCase().contains(query.toLowerCase()))
			{
				i = songTitle.toLowerCase().indexOf(query.toLowerCase());
			}
			// Every row in results contains the query, because results are filtered right after
			// query is set. With title "Hello World" and query "wor", i is 6 and match is "Wor".
			final String match = songTitle.substring(i, query.length() + i);
			// Literal replacement, so that characters of the query are not read as a pattern.
			String replace = songTitle.replace("" + match, "<font color='"
					+ config.highlightColor + "'>" + match + "</font>");

			// The replacement is case-sensitive and wraps every occurrence of match: in "Ab ab"
			// with query "ab", only "Ab" is wrapped.
			holder.titleView.setText(
					Html.fromHtml(replace), TextView.BufferType.SPANNABLE);
			
			return view;
		}

		public class ViewHolder
		{
			TextView titleView;
		}
	}
	
	/**
	 * This class represents AsyncTask and it will be used for performing background
	 * search task.
	 */
	class SearchTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Show progress dialog on execute.
			helper.showProgressDialog(SearchAct.this);
		}

		/**
		 * This method observes all the songs and stores every song which has
		 * matching title to query string.
		 */
		@Override
		protected Void doInBackground(Void... params) 
		{
			// Same filter as filterSongs, but on a background thread; only onPreExecute and
			// onPostExecute touch the views.
			results.clear();
			
			// Compare and filter the search results.
			for (AudioCls cls : songs) 
			{
				if (cls.getStrTitle().toLowerCase().contains(query.toLowerCase())) 
				{
					results.add(cls);
				}
			}
			
			return null;
		}

		/**
		 * This method updates the search results and shows it to the user.
		 */
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			// Hide progress dialog.
			helper.dismissProgressDialog();

			// Show toast to display total number of results.
			Toast toast = Toast.makeText(SearchAct.this, results.size() + " search results", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show(); 
			
			refreshAdapter();
		}
	}
	
	/**
	 * This method sets pending configuration for search screen.
	 * 
	 * @param config	Configuration which will be used to apply to current screen.
	 */
	public static void setPendingConfig (SearchSettings config)
	{
		// Must be set before the activity starts, since onCreate reads it.
		pendingConfig = config;
	}
}
