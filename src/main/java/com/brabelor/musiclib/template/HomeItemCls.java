/*
 * Describes one home-screen entry: its title, icon and background resource ids, a more-apps id and
 * link, three boolean flags, audio, video and wallpaper lists, and the activity and fragment
 * classes tied to it. The parcel constructor and CREATOR call readFromParcel, which restores
 * values through the setters in the order writeToParcel wrote them. The audio list nests
 * AudioCls's own parcel format inside this one, so a change to either format affects both.
 */
package com.brabelor.musiclib.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.Wallpaper;
import unnamed.Video;

public class HomeItemCls implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String strTitleText;
	/**
	 * Resource ids default to 0 until set.
	 */
	private int imgvwIconResID = 0, imgvwBkgResID = 0;

	/**
	 * Class objects are Serializable, which lets writeToParcel store both fields with
	 * writeSerializable.
	 */
	private Class<?> itemActivity, itemFragment;

	private ArrayList<Wallpaper> alWallpaper;
	private ArrayList<AudioCls> alAudio;
	private ArrayList<Video> alVideo;
	private int moreAppsID = 0;
	private String moreAppsLink;
	/**
	 * All three flags default to false. They are parcelled as boxed Boolean values through
	 * writeValue and readValue.
	 */
	private boolean Setting_Required = false, More_Apps_Required = false,
			Share_App_Required = false;

	public boolean isSettingRequired() {
		return Setting_Required;
	}

	public void setSettingRequired(boolean settingRequired) {
		Setting_Required = settingRequired;
	}

	public int getMoreAppsID() {
		return moreAppsID;
	}

	public void setMoreAppsID(int moreAppsID) {
		this.moreAppsID = moreAppsID;
	}

	public String getMoreAppsLink() {
		return moreAppsLink;
	}

	public void setMoreAppsLink(String moreAppsLink) {
		this.moreAppsLink = moreAppsLink;
	}

	public Class<?> getItemActivity() {
		return itemActivity;
	}

	public void setItemActivity(final Class<?> ItemActivity) {
		this.itemActivity = ItemActivity;
	}

	public void setItemFragment(final Class<?> ItemFragment) {
		this.itemFragment = ItemFragment;
	}

	public Class<?> getItemFragment() {
		return itemFragment;
	}

	public String getStrTitleText() {
		return strTitleText;
	}

	public void setStrTitleText(String strTitleText) {
		this.strTitleText = strTitleText;
	}

	public int getImgvwIconResID() {
		return imgvwIconResID;
	}

	public ArrayList<Wallpaper> getAlWallpaper() {
		return alWallpaper;
	}

	public void setAlWallpaper(ArrayList<Wallpaper> alWallpaper) {
		this.alWallpaper = alWallpaper;
	}

	public ArrayList<Video> getAlVideo() {
		return alVideo;
	}

	public void setAlVideo(ArrayList<Video> alVideo) {
		this.alVideo = alVideo;
	}

	public ArrayList<AudioCls> getAlAudio() {
		return alAudio;
	}

	public void setAlAudio(ArrayList<AudioCls> alAudio) {
		this.alAudio = alAudio;
	}

	public void setImgvwIconResID(int imgvwIconResID) {
		this.imgvwIconResID = imgvwIconResID;
	}

	public int getImgvwBkgResID() {
		return imgvwBkgResID;
	}

	public boolean isMoreAppsRequired() {
		return More_Apps_Required;
	}

	public void setMoreAppsRequired(boolean moreAppsRequired) {
		this.More_Apps_Required = moreAppsRequired;
	}

	public boolean isShareAppRequired() {
		return Share_App_Required;
	}

	public void setShareAppRequired(boolean shareAppRequired) {
		this.Share_App_Required = shareAppRequired;
	}

	public void setImgvwBkgResID(int imgvwBkgResID) {
		this.imgvwBkgResID = imgvwBkgResID;
	}

	public HomeItemCls() {

	}

	public HomeItemCls(final Parcel parcel) {
		readFromParcel(parcel);
	}

	// Parcelling part
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int paramInt) {
		dest.writeString(getStrTitleText());
		// The background id is written before the icon id, and readFromParcel reads them in the
		// same order. Swapping only one side would swap the two ids on the receiving end.
		dest.writeInt(getImgvwBkgResID());
		dest.writeInt(getImgvwIconResID());
		dest.writeInt(getMoreAppsID());
		dest.writeString(getMoreAppsLink());
		// The three flags are written in the order more apps, share app, setting. readFromParcel
		// must unbox them in that same order.
		dest.writeValue(isMoreAppsRequired());
		dest.writeValue(isShareAppRequired());
		dest.writeValue(isSettingRequired());

		// writeList writes each element according to its own type, so every AudioCls goes through
		// its own writeToParcel. The Video and Wallpaper elements must be parcelable types as
		// well.
		dest.writeList(getAlAudio());
		dest.writeList(getAlVideo());
		dest.writeList(getAlWallpaper());

		// The fragment class goes before the activity class. readFromParcel reads them back in the
		// same order.
		dest.writeSerializable(getItemFragment());
		dest.writeSerializable(getItemActivity());
	}

	private void readFromParcel(final Parcel parcel) {
		this.setStrTitleText(parcel.readString());
		this.setImgvwBkgResID(parcel.readInt());
		this.setImgvwIconResID(parcel.readInt());
		this.setMoreAppsID(parcel.readInt());
		this.setMoreAppsLink(parcel.readString());
		// readValue returns an Object, which is cast to Boolean and then unboxed by the primitive
		// setter.
		this.setMoreAppsRequired((Boolean) parcel.readValue((Boolean.class
				.getClassLoader())));
		this.setShareAppRequired((Boolean) parcel.readValue((Boolean.class
				.getClassLoader())));
		this.setSettingRequired((Boolean) parcel.readValue((Boolean.class
				.getClassLoader())));

		// These casts are unchecked. Each list is rebuilt using the class loader of its element
		// type, so AudioCls elements come back through its CREATOR.
		this.setAlAudio((ArrayList<AudioCls>) parcel
				.readArrayList(AudioCls.class.getClassLoader()));
		this.setAlVideo((ArrayList<Video>) parcel
				.readArrayList(Video.class.getClassLoader()));
		this.setAlWallpaper((ArrayList<Wallpaper>) parcel
				.readArrayList(Wallpaper.class.getClassLoader()));

		this.setItemFragment((Class<?>) parcel.readSerializable());
		this.setItemActivity((Class<?>) parcel.readSerializable());

	}

	/**
	 * Android needs this static CREATOR. Both required methods only forward to their helper
	 * methods.
	 */
	public static final Parcelable.Creator<HomeItemCls> CREATOR = new Parcelable.Creator<HomeItemCls>() {
		public HomeItemCls parcelToHomeItem(final Parcel parcel) {
			return new HomeItemCls(parcel);
		}

		public HomeItemCls[] newHomeItemArray(final int size) {
			return new HomeItemCls[size];
		}

		public HomeItemCls createFromParcel(final Parcel parcel) {
			return parcelToHomeItem(parcel);
		}

		public HomeItemCls[] newArray(final int size) {
			return newHomeItemArray(size);
		}
	};
}
