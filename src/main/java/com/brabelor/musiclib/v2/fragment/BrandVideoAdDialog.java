package com.brabelor.musiclib.v2.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.VideoView;

import unnamed.AppConstants;
import unnamed.VideoAdConfig;

/**
 * Brand exit video ad: plays AppConstants.exitVideoAdUrl, a tap on the video opens
 * AppConstants.exitVideoAdClickUrl, and close dismisses. The dismiss listener runs when the dialog goes.
 */
public class BrandVideoAdDialog extends DialogFragment {

	/**
	 * Static, so setConfig must be called before the dialog is shown.
	 */
	public static VideoAdConfig sharedConfig;
	private DialogInterface.OnDismissListener dismissListener;

	public BrandVideoAdDialog() {

	}

	public static void setConfig(VideoAdConfig config) {
		sharedConfig = config;
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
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
		VideoView videoView = (VideoView) view.findViewById(sharedConfig.videoViewId);
		videoView.setVideoURI(Uri.parse(AppConstants.exitVideoAdUrl));
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.exitVideoAdClickUrl)));
			}
		});
		view.findViewById(sharedConfig.closeBtnId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		videoView.start();
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A dialog recreated by the system has no listener.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}
}
