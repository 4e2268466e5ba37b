package unnamed;

import android.graphics.Typeface;

/**
 * Shared styling values in public mutable fields. DropdownPopup reads its layout and view ids from
 * the instance held in BaseActivity.skinConfig.
 */
public class SkinConfig {
    public int titleSize;
    public int subtitleSize;
    
    public int titleColor;
    public int subtitleColor;
public String headerText, footerText, emptyText;
   
    
    public String searchHint;
    public int padding,
    paddingStart,
    paddingEnd,
    paddingTop,
    paddingBottom;
public int itemWidth, itemHeight;
public int rowHeight, rowSpacing, columnSpacing;

public int textSize, textColor, backgroundColor;
public int iconSize, iconColor;
public Typeface typeface;
public int borderColor, borderWidth, cornerRadius;
public boolean rounded, centered;
public String defaultLabel = "";
public boolean bold, italic, underline;

public boolean showHeader, animated, shadow;
public TrackArt trackArt;
public String shareText;
public int maxItems, minItems;
public boolean enabled = true, visible = true;
public int margin, spacing;

public String dateFormat, timeFormat;
public String currencyPrefix, currencySuffix;
public int opacity;
public boolean uppercase;
public int gravity;

public boolean dirty = false;
/**
 * Allocated with five entries, all zero.
 */
public int[] ratios=new int[5];
/**
 * Must be valid layout and view ids before a DropdownPopup is built. They are read at construction
 * and on every row bind.
 */
public int dropdownLayoutId, dropdownListId;
public int dropdownItemLayoutId;
public int dropdownTitleId;
public int dropdownIconId;
public boolean flipHorizontal;
/**
 * When false, dropdown rows never look up or touch the icon view.
 */
public boolean showDropdownIcons = false;

public int elevation, offset, scale;
public int inAppAdLayId;
public int playIcon, pauseIcon, playerPlayIconId, albumArtId;
public int repeatOffIcon, repeatOneIcon, repeatAllIcon;
public boolean clipped;
public int visualizerBarCount;
public int[] visualizerColors;
public String suffix, shareMimeType, toolbarTitle;
public boolean enableShuffle, shuffleBtnEnabled, isSizeFixed;
public boolean landscapeHeaderTitleVisible, landscapeSpinnerVisible;
public boolean logOption, showLogin, extraOptionsEnabled;
public boolean playFirstSong, playSelectedSong, restoreLastSong;
public boolean downloadLocked, gateEnabled, downloadPrompt, adEnabled, adsEnabled, permissionRequired;
public String downloadUnlockKey, gateKey, downloadPromptKey, adId, adPlacementKey, permission;
}
