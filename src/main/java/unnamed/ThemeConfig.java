/*
 * Describes one selectable theme option; selectedIndex starts at -1 and both flags start false.
 */
package unnamed;

import android.graphics.Typeface;

public class ThemeConfig {
    public String titleText;
    public String subtitleText;
    public int iconResId;
    public int colorId;
    public boolean selected = false;
    public int selectedIndex = -1;
    public Typeface font;
    public boolean enabled = false;
}
