/*
 * Holds skin settings as public mutable fields: view and layout ids, colors, sizes, icons, share
 * text and feature flags. Most start at zero, false or null; the ones given values below are the
 * exceptions.
 */
package unnamed;

import android.graphics.Typeface;

public class SkinConfig {
    public int titleSize;
    public int subtitleSize;
    
    public int titleColor;
    public int visualizerViewId;
public String shareSubject, shareMessage, shareTitle;
   
    
    public String shareLink;
    public int elapsedTimeId,
    playerBarLayoutId,
    playerBarMinHeight,
    headerLayoutId,
    headerMinHeight;
public int itemWidth, itemHeight;
public int rowHeight, seekBarId, columnSpacing;

public int textSize, songTitleId, adViewId;
public int headerTitleId, prevButtonId;
public Typeface typeface;
public int playPauseButtonId, shareButtonId, nextButtonId;
public boolean dropdownEnabled, centered;
/**
 * Starts as an empty string rather than null.
 */
public String exitDialogTitle = "";
public boolean useTypeface, italic, underline;

public boolean showVisualizer, showShareButton, shadow;
public NotificationInfo notificationInfo;
public String shareText;
public int maxItems, minItems;
/**
 * Both start true, unlike the other flags.
 */
public boolean notificationEnabled = true, visible = true;
public int layoutId, totalTimeId;

public String dateFormat, timeFormat;
public String currencyPrefix, currencySuffix;
public int opacity;
public boolean uppercase;
public int albumArtViewId;

public boolean dirty = false;
/**
 * Starts as five zeros, not null.
 */
public int[] ratios=new int[5];
/**
 * DropdownPopup reads fields of these names from BaseActivity.skinConfig for its layout, list,
 * row, title and icon views.
 */
public int dropdownLayoutId, dropdownListId;
public int dropdownItemLayoutId;
public int dropdownTitleId;
public int dropdownIconId;
public boolean flipHorizontal;
/**
 * While false, dropdown rows skip the icon lookup and leave icons untouched.
 */
public boolean showDropdownIcons = false;

public int contentContainerId, downloadIconId, repeatButtonId;
public int inAppAdLayId;
public int playIcon, pauseIcon, playerPlayIconId, albumArtId;
public int repeatOffIcon, repeatOneIcon, repeatAllIcon;
public boolean repeatEnabled;
public int visualizerBarCount;
/**
 * Starts null, unlike ratios.
 */
public int[] visualizerColors;
public String chooserTitle, shareMimeType, toolbarTitle;
public boolean enableShuffle, shuffleBtnEnabled, isSizeFixed;
public boolean landscapeHeaderTitleVisible, landscapeSpinnerVisible;
public boolean logOption, showLogin, extraOptionsEnabled;
public boolean playFirstSong, playSelectedSong, restoreLastSong;
public boolean downloadLocked, gateEnabled, downloadPrompt, adEnabled, adsEnabled, permissionRequired;
public String downloadUnlockKey, gateKey, downloadPromptKey, adId, adPlacementKey, permission;
}
