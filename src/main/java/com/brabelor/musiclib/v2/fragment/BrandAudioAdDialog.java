package com.brabelor.musiclib.v2.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import unnamed.AppConstants;
import unnamed.AudioAdConfig;

/**
 * Brand audio ad: streams AppConstants.currentTitle with play/pause and elapsed/total time, shows
 * the ad image AppConstants.currentArtist, which opens AppConstants.currentAlbum when tapped.
 * Close stops the ad and dismisses.
 */
public class BrandAudioAdDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Static, so setConfig must be called before the dialog is shown.
	 */
	public static AudioAdConfig sharedConfig;
	private MediaPlayer mediaPlayer;
	private boolean prepared;
	private ImageView playButton;
	private TextView startTimeView;
	private TextView endTimeView;
	private Handler handler = new Handler();

	// Shows the elapsed time once a second while playing
	private Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			startTimeView.setText(formatTime(mediaPlayer.getCurrentPosition()));
			if (mediaPlayer.isPlaying()) {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public BrandAudioAdDialog() {

	}

	public static void setConfig(AudioAdConfig config) {
		sharedConfig = config;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(sharedConfig.layoutResId, container, false);
		playButton = (ImageView) view.findViewById(sharedConfig.playBtnId);
		playButton.setOnClickListener(this);
		startTimeView = (TextView) view.findViewById(sharedConfig.startTimeViewId);
		endTimeView = (TextView) view.findViewById(sharedConfig.endTimeViewId);
		view.findViewById(sharedConfig.closeBtnId).setOnClickListener(this);
		ImageView adImage = (ImageView) view.findViewById(sharedConfig.adImageViewId);
		Picasso.with(getActivity()).load(AppConstants.currentArtist).into(adImage);
		adImage.setOnClickListener(this);

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				endTimeView.setText(formatTime(mp.getDuration()));
				play();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playButton.setImageResource(sharedConfig.playIconId);
			}
		});
		try {
			mediaPlayer.setDataSource(AppConstants.currentTitle);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return view;
	}

	private void play() {
		mediaPlayer.start();
		playButton.setImageResource(sharedConfig.pauseIconId);
		handler.post(timeUpdater);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sharedConfig.playBtnId) {
			if (!prepared) {
				return;
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playButton.setImageResource(sharedConfig.playIconId);
			} else {
				play();
			}
		} else if (v.getId() == sharedConfig.closeBtnId) {
			dismiss();
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.currentAlbum)));
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		handler.removeCallbacks(timeUpdater);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	// 75000 ms gives "1:15"
	private static String formatTime(int millis) {
		return (millis / 60000) + ":" + String.format("%02d", millis / 1000 % 60);
	}
}
