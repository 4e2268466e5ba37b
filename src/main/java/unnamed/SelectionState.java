package unnamed;

/**
 * start and end begin at zero and selected at false until set.
 */
public class SelectionState
{
    public boolean selected = false;
	public int start;
	public int end;
	public int layoutResId;
	public int videoViewId;
	public boolean prevNextEnabled;
}
