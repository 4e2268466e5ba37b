/*
 * Holds one song's metadata, chart positions and stream and thumbnail URLs as a bean that can be
 * passed between Android components in a Parcel or Java-serialized. The parcel constructor and
 * CREATOR rebuild an instance through readFromParcel, which reads in exactly the order
 * writeToParcel writes: three ints, ten strings, then the MediaItem list. The link setters replace
 * spaces with %20 before storing. Values read from a parcel are stored exactly as read.
 */
package com.brabelor.musiclib.template;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.MediaItem;

public class AudioCls implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 is the id until setiId or readFromParcel assigns one, so it can be told apart from a real
	 * id of 0; both chart positions default to 0.
	 */
	int iId = -1, iPosThisWeek = 0, iPosLastWeek = 0;

	String strTitle;
	String strAlbum;
	String strArtist;
	String strComposer;
	String strSLink; // Song Stream Link
	String strTlink; // Thumb link
	String strDura; // Duration

	String strSLinkHigh; // HIGH quality song
	String strSLinkMid; // MID quality song
	String strSLinkLow; // Low quality song

	/**
	 * Parcelled with writeList and read back with MediaItem's class loader, so every element must
	 * be a value type that Parcel.writeList can write.
	 */
	ArrayList<MediaItem> alCallerTuneCls;

	public AudioCls() {
	}

	public AudioCls(final Parcel parcel) {
		readFromParcel(parcel);
	}

	public ArrayList<MediaItem> getAlCallerTuneCls() {
		return alCallerTuneCls;
	}

	public void setAlCallerTuneCls(ArrayList<MediaItem> alCallerTuneCls) {
		this.alCallerTuneCls = alCallerTuneCls;
	}

	public int getiId() {
		return iId;
	}

	public void setiId(int iId) {
		this.iId = iId;
	}

	public int getiPosThisWeek() {
		return iPosThisWeek;
	}

	public void setiPosThisWeek(int iPosThisWeek) {
		this.iPosThisWeek = iPosThisWeek;
	}

	public int getiPosLastWeek() {
		return iPosLastWeek;
	}

	public void setiPosLastWeek(int iPosLastWeek) {
		this.iPosLastWeek = iPosLastWeek;
	}

	public String getStrTitle() {
		return strTitle;
	}

	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}

	public String getStrAlbum() {
		return strAlbum;
	}

	public void setStrAlbum(String strAlbum) {
		this.strAlbum = strAlbum;
	}

	public String getStrArtist() {
		return strArtist;
	}

	public void setStrArtist(String strArtist) {
		this.strArtist = strArtist;
	}

	public String getStrComposer() {
		return strComposer;
	}

	public void setStrComposer(String strComposer) {
		this.strComposer = strComposer;
	}

	public String getStrSLink() {
		return strSLink;
	}

	public String getStrSLinkHigh() {
		return strSLinkHigh;
	}

	public void setStrSLinkHigh(String strSLinkHigh) {
		// Only spaces are encoded, e.g. "my song.mp3" becomes "my%20song.mp3"; other characters
		// are kept as given. A null argument throws NullPointerException, so only non-null links
		// can be set.
		this.strSLinkHigh = strSLinkHigh.replace(" ", "%20");
	}

	public String getStrSLinkMid() {
		return strSLinkMid;
	}

	public void setStrSLinkMid(String strSLinkMid) {
		this.strSLinkMid = strSLinkMid.replace(" ", "%20");
	}

	public String getStrSLinkLow() {
		return strSLinkLow;
	}

	public void setStrSLinkLow(String strSLinkLow) {
		this.strSLinkLow = strSLinkLow.replace(" ", "%20");
	}

	/**
	 * Same space encoding as the quality-specific links; the main stream link also rejects null.
	 */
	public void setStrSLink(String strSLink) {
		this.strSLink = strSLink.replace(" ", "%20");
	}

	public String getStrTlink() {
		return strTlink;
	}

	public void setStrTlink(String strTlink) {
		// The thumbnail link gets the same space encoding, while strDura below is stored
		// unchanged.
		this.strTlink = strTlink.replace(" ", "%20");
	}

	public String getStrDura() {
		return strDura;
	}

	public void setStrDura(String strDura) {
		this.strDura = strDura;
	}

	/**
	 * Each read must match the position of its write in writeToParcel. A field added to one method
	 * and not the other shifts every later value into the wrong field.
	 */
	private void readFromParcel(final Parcel parcel) {
		iId = parcel.readInt();
		iPosThisWeek = parcel.readInt();
		iPosLastWeek = parcel.readInt();

		strTitle = parcel.readString();
		strAlbum = parcel.readString();
		strArtist = parcel.readString();
		strComposer = parcel.readString();
		strSLink = parcel.readString();
		strTlink = parcel.readString();
		strDura = parcel.readString();

		strSLinkHigh = parcel.readString();
		strSLinkMid = parcel.readString();
		strSLinkLow = parcel.readString();
		// Parcel.readArrayList returns a new list, or null when a null list was written.
		alCallerTuneCls = parcel.readArrayList(MediaItem.class.getClassLoader());

	}

	// Parcelling part
	public int describeContents() {
		// 0 means no file descriptors are flattened into the parcel.
		return 0;
	}

	public void writeToParcel(Parcel dest, int paramInt) {

		dest.writeInt(iId);
		dest.writeInt(iPosThisWeek);
		dest.writeInt(iPosLastWeek);

		dest.writeString(strTitle);
		dest.writeString(strAlbum);
		dest.writeString(strArtist);
		dest.writeString(strComposer);
		dest.writeString(strSLink);
		dest.writeString(strTlink);
		dest.writeString(strDura);

		dest.writeString(strSLinkHigh);
		dest.writeString(strSLinkMid);
		dest.writeString(strSLinkLow);
		dest.writeList(alCallerTuneCls);

	}

	/**
	 * Android needs this static CREATOR to rebuild instances. createFromParcel and newArray only
	 * forward to parcelToAudio and newAudioArray.
	 */
	public static final Parcelable.Creator<AudioCls> CREATOR = new Parcelable.Creator<AudioCls>() {
		public AudioCls parcelToAudio(final Parcel parcel) {
			return new AudioCls(parcel);
		}

		public AudioCls[] newAudioArray(final int size) {
			return new AudioCls[size];
		}

		public AudioCls createFromParcel(final Parcel parcel) {
			return parcelToAudio(parcel);
		}

		public AudioCls[] newArray(final int size) {
			return newAudioArray(size);
		}
	};

}
