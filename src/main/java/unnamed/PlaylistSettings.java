package unnamed;

/**
 * headerTitle starts as "Playlist", and every numeric field starts at zero.
 */
public class PlaylistSettings
{
    public String headerTitle = "Playlist";
    public int countViewId;
public int listViewId;
public int layoutId;
public int rowLayoutId;
public int nameViewId;
}
