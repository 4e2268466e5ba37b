package unnamed;

import android.graphics.Typeface;

/**
 * Holder of player display options. Only appName starts with a non-default value.
 */
public class PlayerSettings {
    public String appName = "Music Player";
    public boolean showIcon, showTitle, showSummary;
public int iconSize, textSize;
public Typeface typeface;
public int paddingLeft,
paddingTop,
paddingRight,
paddingBottom;
public int gravity;
public int width, height;
public int maxWidth, maxHeight;
public int rowCount, columnCount;
public boolean hideOnScroll;
public boolean loop, shuffle;
public String summary;
public boolean animate;

public int position;
public int index;
}
