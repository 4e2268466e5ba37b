package unnamed;

/**
 * Video player screen: its layout and the id of its VideoView. start and end begin at zero and
 * selected at false until set.
 */
public class VideoViewConfig
{
    public boolean selected = false;
	public int start;
	public int end;
	public int layoutResId;
	public int videoViewId;
	public boolean prevNextEnabled;
}
