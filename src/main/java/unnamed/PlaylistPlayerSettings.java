package unnamed;

import android.graphics.Typeface;

/**
 * Plain holder of public mutable fields. Only name and dirty have explicit starting values; the
 * rest default to zero, false or null.
 */
public class PlaylistPlayerSettings
{
    public String name = "Playlist Player";
public boolean locked, hidden, active;
public int offsetX, offsetY;
public int radius, gapX;
public int startX, startY;
public int endX;
public Typeface titleFont;
public boolean dismissible, collapsed;
public boolean flipped;
public int spacing2;
public boolean dirty = false;
public boolean ready;
public int zIndex;
public String caption;
public int cellWidth, cellHeight;
public int columns, rows;
public int lineHeight;
public int scrollX, scrollY;
public int id;
}
