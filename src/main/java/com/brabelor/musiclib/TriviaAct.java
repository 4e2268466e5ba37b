/*
 * Shows a fixed trivia screen whose layout and header title come from a TriviaConfig held in a
 * static field set by setConfig. Analytics tracks it as a screen between onStart and onStop.
 */
package com.brabelor.musiclib;

import android.os.Bundle;
import android.widget.Toast;

import unnamed.AnalyticsTracker;
import unnamed.AppConstants;
import unnamed.TriviaConfig;

public class TriviaAct extends BaseActivity {

	/**
	 * Must be set through setConfig before this screen starts; without it onCreate asks for a
	 * restart and closes the screen.
	 */
	private static TriviaConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityClass = TriviaAct.class;
		if (config == null) {
			Toast.makeText(this, AppConstants.restartAppMessage, Toast.LENGTH_SHORT).show();
			removeNotification();
			finish();
			return;
		}
		setContentView(config.layoutRes);
		txtHeaderTitle.setText(config.titleText);
	}
	
	/**
	 * The stored config stays in effect for every later launch until it is replaced.
	 */
	public static void setConfig(TriviaConfig config){
		TriviaAct.config = config;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			AnalyticsTracker.getInstance(TriviaAct.this).startTracking(
					AppConstants.googleAnalyticsId, "Trivia Screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		AnalyticsTracker.getInstance(TriviaAct.this).stopTracking(
				"Trivia Screen");
		super.onStop();
	}
}
