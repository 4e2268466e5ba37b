package unnamed;

import android.graphics.Typeface;

/**
 * Plain holder of list layout values. No field has an initializer, so all start as zero, false or
 * null.
 */
public class ListLayoutConfig {
    public int itemWidth, itemHeight;
    public int padding,
    rowPadding,columnPadding;
public int spacing;
public int textSize, backgroundColor;
public Typeface typeface;
public int iconSize, iconPadding;
public int leftMargin,
rightMargin,
topMargin,
bottomMargin;
public int maxLines,
minLines;
public boolean visible, clickable,  pressed, selected, enabled, focusable, checked, expanded, loading;
public String label;
public int badgeSize, badgeOffset;
public int cornerRadius, strokeWidth, elevation, textPadding;
public int highlightColor;
}
