package unnamed;

/**
 * defaultName starts as "Playlist", and every numeric field starts at zero.
 */
public class PlaylistSettings
{
    public String defaultName = "Playlist";
    public int trackCount;
public int count;
public int id;
public int position;
public int sortOrder;
}
