package unnamed;

import android.graphics.Typeface;

public class ViewStyle {

    public int textColor;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean shadow = false;

    public int alpha = -1;

    public boolean visible = false;
    public int gravity;
    public boolean enabled = false;
    public boolean clickable = false;
    public boolean focusable = false;
    public boolean selected = false;
    public boolean checked = false;
    public boolean pressed = false;
    public boolean expanded = false;
    public boolean loaded = false;

    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public int maxHeight;

    public int maxLines;
    //margins
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;

    //padding
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public String hint;
    public String label;

    public Typeface typeface;

    public int iconResId;
    public int strokeWidth;
    public int cornerRadius;

    public int layoutId;
    public int highlightColor;

}
