package com.brabelor.musiclib.v2.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabelor.musiclib.v2.BaseAct;
import com.brabelor.popular_collection_of_nurseryrhymes.SplashAct;
import com.brabelor.pushnotification.android.UserRegistration;

import unnamed.AboutUsScreen;

/**
 * About-us page: the about text in its colour, the brand and client logos opening their urls, the
 * register view opening the registration form and the rate-us view opening the store page.
 * AboutUsAct binds its views through bindViews as well.
 */
public class AboutUsFragment extends Fragment {

	/**
	 * Static, so setConfig must be called before the fragment is created. While it is null,
	 * onCreateView takes the restart branch.
	 */
	public static AboutUsScreen sharedConfig;
	private BaseAct activity;

	public AboutUsFragment() {

	}

	public static void setConfig(AboutUsScreen config) {
		sharedConfig = config;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseAct or this cast throws.
		this.activity = (BaseAct) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		if (sharedConfig != null) {
			View rootView = inflater.inflate(sharedConfig.layoutResId, parent, false);
			bindViews(activity, rootView, sharedConfig);
			return rootView;
		} else {
			// Config was lost (e.g. process restart): ask the app to restart
			Intent intent = new Intent(getActivity().getApplicationContext().getPackageName() + ".RESTART_APP");
			activity.sendBroadcast(intent);
			activity.cancelNotification();
			activity.setResult(5);
			activity.finish();
			return super.onCreateView(inflater, parent, savedInstanceState);
		}
	}

	public static void bindViews(final Activity activity, View rootView, AboutUsScreen config) {
		TextView aboutText = (TextView) rootView.findViewById(config.aboutTextViewId);
		aboutText.setText(config.aboutText);
		aboutText.setTextColor(config.textColor);
		bindLogo(activity, (ImageView) rootView.findViewById(config.brandLogoViewId), config.showBrandLogo,
				config.brandLogoResId, config.brandUrl);
		bindLogo(activity, (ImageView) rootView.findViewById(config.clientLogoViewId), config.showClientLogo,
				config.clientLogoResId, config.clientUrl);

		View register = rootView.findViewById(config.registerViewId);
		register.setVisibility(config.showRegister ? View.VISIBLE : View.GONE);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserRegistration.showLoginForm(activity);
			}
		});

		// The v1 config gives no rate-us view id.
		View rateUs = rootView.findViewById(config.rateUsViewId);
		if (rateUs != null) {
			rateUs.setVisibility(config.showRateUs ? View.VISIBLE : View.GONE);
			rateUs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SplashAct.openPlayStore(activity);
				}
			});
		}
	}

	// A logo without a drawable in the config keeps the one from the layout.
	private static void bindLogo(final Activity activity, ImageView logo, boolean show, int drawableId, final String url) {
		logo.setVisibility(show ? View.VISIBLE : View.GONE);
		if (drawableId != 0) {
			logo.setImageResource(drawableId);
		}
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
