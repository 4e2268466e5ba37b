package com.brabelor.musiclib.v2.fragment;

import unnamed.AudioAdConfig;

/**
 * Brand audio ad: holds the config the app sets; nothing in the app or the library shows it.
 */
public class BrandAudioAdDialog {

	public static AudioAdConfig sharedConfig;

	public static void setConfig(AudioAdConfig config) {
		sharedConfig = config;
	}
}
