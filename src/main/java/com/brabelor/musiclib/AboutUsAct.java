package com.brabelor.musiclib;

import android.os.Bundle;

import com.brabelor.musiclib.v2.fragment.AboutUsFragment;

import unnamed.AboutUsScreen;

/**
 * About-us screen of the v1 skin, bound as AboutUsFragment binds its page; the header shows the
 * config's title.
 */
public class AboutUsAct extends BaseActivity {

	/**
	 * Must be set through setPendingScreen before this screen starts; without it the screen
	 * finishes.
	 */
	private static AboutUsScreen pendingScreen;

	public static void setPendingScreen(AboutUsScreen screen) {
		pendingScreen = screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pendingScreen == null) {
			finish();
			return;
		}
		setContentView(pendingScreen.layoutResId);
		txtHeaderTitle.setText(pendingScreen.title);
		AboutUsFragment.bindViews(this, getWindow().getDecorView(), pendingScreen);
	}
}
