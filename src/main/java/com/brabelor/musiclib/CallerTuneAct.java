/*
 * Builds its layout and view ids from CallertuneDialogFragment's shared config, lists the entries'
 * names in a spinner, and on the set button sends the selected entry into an SMS draft. With no
 * shared config the screen closes at once.
 */
package com.brabelor.musiclib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.musiclib.v2.fragment.CallertuneDialogFragment;

import java.util.ArrayList;

import unnamed.CallerTuneDialogConfig;
import unnamed.MediaItem;

/**
 * v1 screen of CallertuneDialogFragment, with its layout resources: the service provider is picked
 * from the "com.brabelor.musiclib.CALLER_TUNE" extra, and the set button opens an SMS to the
 * entry's getLink() with getImage() as its text.
 */
public class CallerTuneAct extends Activity {

	/**
	 * Kept in the same order as the spinner's names, so a spinner position is an index into this
	 * list.
	 */
	ArrayList<MediaItem> tunes;
	Spinner tuneSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final CallerTuneDialogConfig resources = CallertuneDialogFragment.sharedResources;
		// The config is static and may be unset, so the screen finishes before any view lookup
		// that needs its ids.
		if (resources == null) {
			finish();
			return;
		}
		setContentView(resources.dialogLayout);
		((TextView) findViewById(resources.titleTextId)).setText("Set Caller Tune - " + getIntent().getStringExtra("song_title"));
		// The extra must be present: a null list makes the loop below throw.
		tunes = getIntent().getParcelableArrayListExtra("com.brabelor.musiclib.CALLER_TUNE");
		ArrayList<String> tuneNames = new ArrayList<String>();
		for (MediaItem tune : tunes) {
			tuneNames.add(tune.getName());
		}
		tuneSpinner = (Spinner) findViewById(resources.spinnerId);
		tuneSpinner.setAdapter(new ArrayAdapter<String>(this, resources.itemLayout, resources.itemTextId, tuneNames));
		findViewById(resources.setButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names were added in list order, so position 2 (the third name) gives
				// tunes.get(2).
				MediaItem tune = tunes.get(tuneSpinner.getSelectedItemPosition());
				// An entry with an empty link or body cannot make an SMS, so only a toast is shown
				// and the screen stays open.
				if (tune.getImage().equals("") || tune.getLink().equals("")) {
					Toast.makeText(CallerTuneAct.this, "Please select service provider.", Toast.LENGTH_SHORT).show();
				} else {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + tune.getLink()));
					smsIntent.putExtra("sms_body", tune.getImage());
					startActivity(smsIntent);
					finish();
				}
			}
		});
	}
}
